/*
 * Creates history popups bound to a HistoryBinder and remembers only the most recent one, so other
 * code can reach it later.
 */
package app.dialog

import android.annotation.SuppressLint
import android.app.Activity

import com.gm.clear.daily.R

object HistoryPopupManager {
    @SuppressLint("StaticFieldLeak")
    private var currentPopup: HistoryPopupWindow? = null

    // type selects the history source
    fun create(activity: Activity, popupHeight: Int, type: Int): HistoryPopupWindow {
        val callback = HistoryBinder(activity, type)
        val resLayout = R.layout.dialog_history
        val popup = HistoryPopupWindow(activity, callback, resLayout, popupHeight)
        // Each create replaces the stored popup, so getPopup returns the latest one or null before
        // any create.
        currentPopup = popup
        return popup
    }

    fun getPopup(): HistoryPopupWindow? = currentPopup
}
