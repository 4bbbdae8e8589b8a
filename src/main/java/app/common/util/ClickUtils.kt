/*
 * Adapts ClickHelper's click callback on a view to an OnClickListener, calling onNextClick
 * whenever ClickHelper fires.
 */
package app.common.util

import android.view.View

import app.util.common.ClickHelper

object ClickUtils {

    interface OnClickListener {
        fun onNextClick()
    }

    fun setClickListener(view: View, listener: OnClickListener) =
        ClickHelper.setClickListener(view) { listener.onNextClick() }
}
