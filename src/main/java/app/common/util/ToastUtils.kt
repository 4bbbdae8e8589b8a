/*
 * Shows a message as a toast through AppToast.
 */
package app.common.util

import app.util.common.AppToast

object ToastUtils {

    fun show(message: String) = AppToast.showToast(message)
}
