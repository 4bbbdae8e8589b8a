package app.util.common

import android.os.SystemClock
import android.view.View

/**
 * Click binding for every screen; the listener forms its callers use all end in one onClick().
 */
object ClickHelper {

    fun interface ClickListener {
        fun onClick()
    }

    interface ClickCallback {
        fun onClick()
    }

    interface OnClickListener {
        fun onClick()
    }

    interface OnClickAction {
        fun onClick()
    }

    fun setClickListener(view: View, listener: ClickListener) {
        view.setOnClickListener { listener.onClick() }
    }

    fun bindClick(view: View, listener: ClickListener) = setClickListener(view, listener)

    fun bindClick(view: View, callback: ClickCallback) = setClickListener(view) { callback.onClick() }

    fun bindClick(view: View, listener: OnClickListener) = setClickListener(view) { listener.onClick() }

    fun setOnClick(view: View, action: OnClickAction) = setClickListener(view) { action.onClick() }

    fun setOnClick(view: View, action: () -> Unit) = setClickListener(view) { action() }

    /**
     * A second tap within 500 ms of the last one taken is ignored.
     */
    fun bindDebouncedClick(view: View, listener: OnClickListener) {
        var last = 0L
        view.setOnClickListener {
            val now = SystemClock.elapsedRealtime()
            if (last == 0L || now - last >= 500) {
                last = now
                listener.onClick()
            }
        }
    }
}
