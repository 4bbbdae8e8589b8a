/*
 * Checks that isNewerVersion compares each dotted part as a number, so 10 beats 9.
 */
package common.util.tools

import common.util.tools.VersionComparator.isNewerVersion
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VersionComparatorTest {

    @Test
    fun comparesDottedNumbersPartByPart() {
        assertTrue(isNewerVersion("1.9", "1.10"))
        assertFalse(isNewerVersion("1.10", "1.9"))
        assertFalse(isNewerVersion("1.0.0", "1.0.0"))
        // An extra part makes a version newer only when it exceeds zero: 1.0.1 beats 1.0, 1.0.0
        // doesn't.
        assertFalse(isNewerVersion("1.0.0", "1.0"))
        assertTrue(isNewerVersion("1.0", "1.0.1"))
        assertTrue(isNewerVersion("1.0.0", "2"))
        assertFalse(isNewerVersion("2.0", "1.99.99"))
    }
}
