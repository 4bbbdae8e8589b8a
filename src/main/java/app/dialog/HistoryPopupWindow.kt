/*
 * A full-width, focusable PopupWindow of a caller-given height. It inflates a layout and lets a
 * Callback bind the views before the layout becomes its content.
 */
package app.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

import app.core.util.LogUtils

class HistoryPopupWindow(
    context: Context,
    private val callback: Callback,
    layoutRes: Int,
    realHeight: Int
) : PopupWindow(context) {

    val popupView: View

    init {
        LogUtils.log("pop real height=$realHeight")
        // bindViews runs on the freshly inflated view before setContentView, so listeners are in
        // place before the window can be shown.
        popupView = (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(layoutRes, null)
            .also { callback.bindViews(it) }

        setContentView(popupView)
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = realHeight
        isFocusable = true
        // A background drawable lets outside touches dismiss the window. Making it transparent
        // keeps the layout's own look.
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
    }

    /**
     * As a fun interface, Callback can be given as a lambda.
     */
    fun interface Callback {
        fun bindViews(view: View?)
    }
}
