package app.ui.helper

import android.app.Activity
import android.graphics.Color
import android.view.View

/**
 * Lays screens under a transparent status bar: pads a top view by the bar's height and picks
 * dark or light bar icons.
 */
object StatusBarHelper {

    private fun statusBarHeight(activity: Activity): Int {
        val id = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) activity.resources.getDimensionPixelSize(id) else 0
    }

    fun adjustTopPadding(activity: Activity, view: View) {
        view.setPadding(view.paddingLeft, view.paddingTop + statusBarHeight(activity), view.paddingRight, view.paddingBottom)
    }

    fun fitStatusBar(activity: Activity, view: View) {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.decorView.systemUiVisibility =
            activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        adjustTopPadding(activity, view)
    }

    fun setTransparentStatusBar(activity: Activity, view: View) = fitStatusBar(activity, view)

    /**
     * [dark] true gives dark icons, for a light page.
     */
    fun setStatusBarMode(activity: Activity, dark: Boolean) {
        val decor = activity.window.decorView
        decor.systemUiVisibility = if (dark) {
            decor.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            decor.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        }
    }
}
