/*
 * A single process-wide instance whose exitApp finishes the activities held by ActivityStack, then
 * kills the app's own process.
 */
package common.util.tools

import android.os.Process

import app.manager.activity.ActivityStack

class AppManager private constructor() {

    /**
     * Finishes every open activity, then ends the process.
     */
    fun exitApp() {
        ActivityStack.getInstance().finishAll()
        Process.killProcess(Process.myPid())
    }

    companion object {
        private val manager = AppManager()

        fun getInstance() = manager
    }
}
