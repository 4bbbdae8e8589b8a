/*
 * Checks the static evaluator CalculatorPresenter.value against expected text results, and that it
 * returns null for empty, malformed or undefined expressions.
 */
package app.calc.core.input.logic

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class CalculatorPresenterTest {

    @Test
    fun evaluatorKeepsPrecedenceBracketsSignsAndFunctions() {
        // The cases cover precedence, right-to-left powers (2^3^2 is 2^9 = 512), power binding
        // tighter than a leading minus, implied multiplication, an unclosed bracket, trig in
        // degrees and ten decimals for 1÷3.
        mapOf(
            "12+3×4" to "24", "(12+3)×4" to "60", "10-4-3" to "3", "8÷4÷2" to "1", "2^3^2" to "512",
            "-2^2" to "-4", "2^-1" to "0.5", "2(3+1)" to "8", "(1+2" to "3", "50%×4" to "2", "0.1+0.2" to "0.3",
            "1÷3" to "0.3333333333", "√(16)+lg(1000)" to "7", "sin(30)" to "0.5", "cos(90)" to "0", "cot(90)" to "0",
            "tan(-45)" to "-1", "2sin(30)" to "1"
        ).forEach { (expression, value) -> assertEquals(expression, value, CalculatorPresenter.value(expression)) }
    }

    @Test
    fun evaluatorHasNoValueForFaults() {
        listOf("", "1÷0", "0÷0", "1+", "(1+2))", "1.2.3", "√(-4)", "lg(0)", "tan(90)", "tan(-270)", "cot(180)")
            .forEach { assertNull(it, CalculatorPresenter.value(it)) }
    }
}
