/*
 * Forwards status bar fitting and icon mode to StatusBarHelper; setupWindow always asks for dark
 * icons.
 */
package app.common.util

import android.app.Activity
import android.view.View

import app.ui.helper.StatusBarHelper

object ScreenUtils {

    fun fitView(activity: Activity, view: View) = StatusBarHelper.fitStatusBar(activity, view)

    fun setupWindow(activity: Activity) = StatusBarHelper.setStatusBarMode(activity, true)
}
