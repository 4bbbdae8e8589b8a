/*
 * Lets any string be shown through AppToast as text.toast().
 */
package core.lib.util

import app.util.common.AppToast

fun String.toast() = AppToast.showToast(this)
