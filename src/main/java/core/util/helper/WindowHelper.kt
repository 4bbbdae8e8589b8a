/*
 * The same two StatusBarHelper calls as StatusBarUtils under other names: fitStatusBar on a view
 * and setStatusBarMode.
 */
package core.util.helper

import android.app.Activity
import android.view.View

import app.ui.helper.StatusBarHelper

object WindowHelper {

    fun applyTopInset(activity: Activity, view: View) = StatusBarHelper.fitStatusBar(activity, view)

    fun setLightStatus(activity: Activity, dark: Boolean) = StatusBarHelper.setStatusBarMode(activity, dark)
}
