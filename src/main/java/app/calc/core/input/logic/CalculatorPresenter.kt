package app.calc.core.input.logic

import android.app.Activity
import app.dialog.HistoryItem
import app.dialog.NumberResultDialog
import app.dialog.util.BasicHistoryManager
import app.dialog.util.ScienceHistoryManager
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * The calculator's input: keys build the expression, = works it out and stores it in the history
 * of its mode (basic or science), 大写 shows the value as a capital amount.
 */
class CalculatorPresenter(private val activity: Activity, private val science: Boolean, private val display: Display) {

    interface Display {
        fun show(expression: String, result: String)

        /** A new result of =, already stored in the history. */
        fun onResult(result: String)
    }

    private var expression = ""
    private var result = ""
    private var finished = false

    fun input(token: String) {
        if (finished && token != "=" && token != "大写") {
            // After =, an operator goes on from the result; any other key starts a new expression.
            expression = if (token in OPERATORS && result != ERROR) result else ""
            result = ""
            finished = false
        }
        when (token) {
            "C" -> expression = ""
            "DEL" -> expression = expression.dropLast(FUNCTIONS.firstOrNull { expression.endsWith("$it(") }?.length?.plus(1) ?: 1)
            "=" -> finish()
            "大写" -> (if (expression.isEmpty()) "0" else value(expression))?.let { NumberResultDialog(activity, it).show() }
            in FUNCTIONS -> expression += "$token("
            else -> expression += token
        }
        display.show(expression, result)
    }

    private fun finish() {
        if (finished || expression.isEmpty()) return
        finished = true
        result = value(expression) ?: ERROR
        if (result == ERROR) return
        val history = if (science) ScienceHistoryManager.instance.getHistoryList() else BasicHistoryManager.instance.getHistoryList()
        val item = HistoryItem((history.maxOfOrNull { it.itemId } ?: 0) + 1, expression, result, System.currentTimeMillis())
        if (science) ScienceHistoryManager.instance.addEntry(item) else BasicHistoryManager.instance.addEntry(item)
        display.onResult(result)
    }

    companion object {
        const val ERROR = "错误"
        private const val OPERATORS = "+-×÷^%"
        private val FUNCTIONS = listOf("sin", "cos", "tan", "cot", "lg", "√")

        /**
         * The value of [expression] as the screen shows it (at most ten decimals), or null when it
         * has none: a syntax fault, a division by zero, a root or lg of a negative number.
         */
        fun value(expression: String): String? = try {
            val v = Parser(expression).parse()
            if (v.isNaN() || v.isInfinite()) null
            else BigDecimal(v).setScale(10, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()
        } catch (e: IllegalArgumentException) {
            null
        }

        /** Angles in degrees. */
        private fun function(name: String, x: Double): Double {
            val r = Math.toRadians(x)
            return when (name) {
                "sin" -> Math.sin(r)
                "cos" -> Math.cos(r)
                "tan" -> if (Math.abs(x % 180) == 90.0) Double.NaN else Math.tan(r)
                "cot" -> if (x % 180 == 0.0) Double.NaN else 1 / Math.tan(r)
                "lg" -> Math.log10(x)
                else -> Math.sqrt(x)
            }
        }
    }

    /**
     * Reads + - (lowest), × ÷ and a bracket or function right after a value (2(3) is 2×3),
     * a sign, ^ (from the right: 2^3^2 is 2^9, -2^2 is -4), % (divides by 100), then numbers,
     * brackets (those still open at the end close there) and functions.
     */
    private class Parser(private val s: String) {
        private var i = 0

        fun parse(): Double {
            val v = sum()
            require(i == s.length)
            return v
        }

        private fun eat(c: Char) = (i < s.length && s[i] == c).also { if (it) i++ }

        private fun sum(): Double {
            var v = product()
            while (true) v = when {
                eat('+') -> v + product()
                eat('-') -> v - product()
                else -> return v
            }
        }

        private fun product(): Double {
            var v = power()
            while (true) v = when {
                eat('×') -> v * power()
                eat('÷') -> v / power()
                i < s.length && (s[i] == '(' || s[i] == '√' || s[i].isLetter()) -> v * power()
                else -> return v
            }
        }

        private fun power(): Double {
            if (eat('-')) return -power()
            var v = atom()
            while (eat('%')) v /= 100
            return if (eat('^')) Math.pow(v, power()) else v
        }

        private fun atom(): Double {
            if (eat('(')) {
                val v = sum()
                if (i < s.length) require(eat(')'))
                return v
            }
            FUNCTIONS.firstOrNull { s.startsWith(it, i) }?.let {
                i += it.length
                return function(it, atom())
            }
            val start = i
            while (i < s.length && (s[i].isDigit() || s[i] == '.')) i++
            // "" or "1.2.3" throws NumberFormatException, an IllegalArgumentException.
            return s.substring(start, i).toDouble()
        }
    }
}
