package app.common.util

import app.util.common.NumberConverter

object ToastUtils {

    fun show(message: String) = NumberConverter.showToast(message)
}
