/*
 * Passes title-view fitting and light or dark status-bar mode on to StatusBarHelper.
 */
package app.util.common

import android.app.Activity
import android.view.View

import app.ui.helper.StatusBarHelper

object StatusBarUtil {

    fun setTitleBar(activity: Activity, view: View) = StatusBarHelper.fitStatusBar(activity, view)

    fun setLightMode(activity: Activity, dark: Boolean) = StatusBarHelper.setStatusBarMode(activity, dark)
}
