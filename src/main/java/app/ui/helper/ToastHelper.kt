package app.ui.helper

import app.util.common.NumberConverter

object ToastHelper {

    fun show(message: String) = NumberConverter.showToast(message)
}
