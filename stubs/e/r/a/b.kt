// Stand-in for the runtime permission requester (library not served by any registry): asks the system
// through the activity's result registry and hands the answer on as an RxJava Observable.
package e.r.a

import android.app.Activity
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import io.reactivex.Observable

class b(private val activity: Activity) {

    /**
     * Emits one result for the permissions asked together; those already granted are not asked again.
     */
    fun n(vararg permissions: String): Observable<a> = Observable.create { emitter ->
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            emitter.onNext(a(permissions.joinToString(), true, false))
            emitter.onComplete()
            return@create
        }
        val registry = (activity as ComponentActivity).activityResultRegistry
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = registry.register("e.r.a.b#" + System.nanoTime(), ActivityResultContracts.RequestMultiplePermissions()) { result ->
            launcher?.unregister()
            val granted = missing.all { result[it] == true }
            val rationale = missing.any { ActivityCompat.shouldShowRequestPermissionRationale(activity, it) }
            emitter.onNext(a(permissions.joinToString(), granted, rationale))
            emitter.onComplete()
        }
        launcher.launch(missing.toTypedArray())
    }
}
