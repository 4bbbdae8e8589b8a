// Stand-in for the ad network's SDK (an outside ad service, not rebuilt): shows no ad, and reports
// every full-screen ad closed at once so the app's flow goes on.
package ad.network

import android.app.Activity
import android.util.Log
import android.view.ViewGroup

object AdNetwork {

    fun showFullScreen(activity: Activity, kind: String, onClosed: () -> Unit) {
        Log.i("AdNetwork", "$kind ad for ${activity.javaClass.simpleName}: none shown")
        onClosed()
    }

    fun showBanner(activity: Activity, container: ViewGroup) {
        Log.i("AdNetwork", "banner for ${activity.javaClass.simpleName}: none shown")
    }

    fun setEnabled(activity: Activity, enabled: Boolean) {
        Log.i("AdNetwork", "ads for ${activity.javaClass.simpleName}: $enabled")
    }
}
