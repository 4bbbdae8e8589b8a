/*
 * Two passthroughs to StatusBarHelper, calling fitStatusBar on a view and setStatusBarMode with
 * the given flag.
 */
package common.util.tools

import android.app.Activity
import android.view.View

import app.ui.helper.StatusBarHelper

object StatusBarUtils {

    fun applyTopInset(activity: Activity, view: View) = StatusBarHelper.fitStatusBar(activity, view)

    fun setLightStatusBar(activity: Activity, dark: Boolean) = StatusBarHelper.setStatusBarMode(activity, dark)
}
