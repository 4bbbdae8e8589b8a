package app.common.util

import java.math.BigDecimal
import java.math.RoundingMode

object SizeUtil {

    /** [value] / [divisor], to two decimals. */
    fun scale(value: Double, divisor: Double): Double =
        BigDecimal(value).divide(BigDecimal(divisor), 2, RoundingMode.HALF_UP).toDouble()
}
