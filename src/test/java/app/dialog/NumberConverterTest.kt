/*
 * Checks toChineseAmount: yuan, jiao and fen, with digits past fen dropped (3.149 reads as 3 yuan,
 * 1 jiao, 4 fen), a single 零 for each gap of zeros, 万 and 亿 grouping, and 负 for negatives.
 */
package app.dialog

import org.junit.Assert.assertEquals
import org.junit.Test

class NumberConverterTest {

    @Test
    fun capitalAmountReadsYuanJiaoFenWithZerosAndGroups() {
        mapOf(
            "0" to "零元", "0.004" to "零元", "12" to "壹拾贰元", "3.149" to "叁元壹角肆分", "0.05" to "伍分",
            "3.05" to "叁元零伍分", "1010" to "壹仟零壹拾元", "10005" to "壹万零伍元", "100000" to "壹拾万元",
            "100010000" to "壹亿零壹万元", "1000000000000" to "壹万亿元", "-2.5" to "负贰元伍角"
        ).forEach { (num, amount) -> assertEquals(num, amount, NumberConverter.toChineseAmount(num)) }
    }
}
