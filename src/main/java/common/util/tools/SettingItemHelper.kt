/*
 * Routes a view's clicks through ClickHelper to a one-method listener interface.
 */
package common.util.tools

import android.view.View

import app.util.common.ClickHelper

object SettingItemHelper {

    interface ItemClickListener {
        fun onClick()
    }

    fun bindItemClick(view: View, listener: ItemClickListener) =
        ClickHelper.setClickListener(view) { listener.onClick() }
}
