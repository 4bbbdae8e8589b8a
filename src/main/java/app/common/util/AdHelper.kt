/*
 * Hands banner display and ad switching for an activity straight to AdNetwork.
 */
package app.common.util

import android.app.Activity
import android.view.ViewGroup

import ad.network.AdNetwork

object AdHelper {

    fun showBanner(activity: Activity, container: ViewGroup) = AdNetwork.showBanner(activity, container)

    fun setAdEnabled(activity: Activity, enabled: Boolean) = AdNetwork.setEnabled(activity, enabled)
}
