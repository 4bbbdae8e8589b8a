package core.lib.util

import app.util.common.NumberConverter

fun String.toast() = NumberConverter.showToast(this)
