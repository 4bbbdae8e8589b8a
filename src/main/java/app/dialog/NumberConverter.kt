package app.dialog

/**
 * Chinese capital numerals: money amounts for the 大写 dialog and the numeral reading of a result.
 */
object NumberConverter {

    const val DIGITS = "零壹贰叁肆伍陆柒捌玖"
    private const val UNITS = " 拾佰仟"

    /**
     * A whole number in capital numerals: "10005" -> 壹万零伍, with 万 and 亿 for each group of
     * four digits; "0" -> 零.
     */
    fun toChineseInteger(digits: String): String {
        val s = digits.trimStart('0')
        if (s.isEmpty()) return "零"
        val sb = StringBuilder()
        var zero = false
        for (i in s.indices) {
            val d = s[i] - '0'
            val p = s.length - 1 - i
            if (d == 0) {
                zero = true
            } else {
                if (zero) sb.append('零')
                zero = false
                sb.append(DIGITS[d])
                if (p % 4 > 0) sb.append(UNITS[p % 4])
            }
            // 万 closes a group of four digits that is not all zero, 亿 the eight digits above it.
            if (p > 0 && p % 4 == 0 && s.substring(maxOf(0, i - 7 + p % 8), i + 1).any { it != '0' }) {
                sb.append(if (p % 8 == 0) '亿' else '万')
            }
        }
        return sb.toString()
    }

    /**
     * "12" -> 壹拾贰元, "3.149" -> 叁元壹角肆分 (decimals past the second are cut), "0.004" -> 零元.
     */
    fun toChineseAmount(num: String): String {
        val parts = num.removePrefix("-").split(".")
        val cents = (parts.getOrElse(1) { "" } + "00").substring(0, 2).map { it - '0' }
        val zeroYuan = parts[0].all { it == '0' }
        val sb = StringBuilder(if (num.startsWith("-")) "负" else "")
        if (!zeroYuan || cents.sum() == 0) sb.append(toChineseInteger(parts[0])).append('元')
        if (cents[0] > 0) sb.append(DIGITS[cents[0]]).append('角') else if (cents[1] > 0 && !zeroYuan) sb.append('零')
        if (cents[1] > 0) sb.append(DIGITS[cents[1]]).append('分')
        return sb.toString()
    }

    /**
     * The words a result is read aloud with: "-20.5" -> 负, 贰, 拾, 点, 伍 (as "-", "贰", "拾", ".", "伍").
     */
    fun toReading(num: String): List<String> {
        val parts = num.removePrefix("-").split(".")
        var words = toChineseInteger(parts[0]).map { it.toString() }
        if (num.startsWith("-")) words = listOf("-") + words
        if (parts.size > 1) words = words + "." + parts[1].map { DIGITS[it - '0'].toString() }
        return words
    }
}
