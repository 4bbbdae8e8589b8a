/*
 * Shows a message as a toast through AppToast, like ToastUtils.
 */
package app.ui.helper

import app.util.common.AppToast

object ToastHelper {

    fun show(message: String) = AppToast.showToast(message)
}
