package app.common.util

import java.util.Locale

object SizeFormatter {

    private val units = arrayOf("B", "KB", "MB", "GB")

    /** Bytes in the largest unit that keeps the number at 1 or more, e.g. 13107200 -> "12.50MB". */
    fun format(bytes: Long): String {
        var value = bytes.toDouble()
        var unit = 0
        while (value >= 1024 && unit < units.size - 1) {
            value /= 1024
            unit++
        }
        return String.format(Locale.US, "%.2f%s", value, units[unit])
    }
}
