/*
 * Pins compareVersion's ordering: versions compare part by part from the left, numeric parts as
 * numbers, missing parts as 0 and other parts as text, and the sign of the result gives the order.
 */
package com.github.dorvavan

import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test

class VersionUtilsTest {
    @Test
    fun `compareVersion orders versions part by part`() {
        assertEquals(0, VersionUtils.compareVersion("1.2.3", "1.2.3"))
        assertTrue(VersionUtils.compareVersion("1.2", "1.3") < 0)
        assertTrue(VersionUtils.compareVersion("1.10", "1.9") > 0, "numeric parts compare as numbers")
        assertEquals(0, VersionUtils.compareVersion("1.0", "1"), "a missing part counts as 0")
        assertTrue(VersionUtils.compareVersion("1.0.1", "1") > 0)
        assertTrue(VersionUtils.compareVersion("1.0.RELEASE", "1.0.M1") > 0, "other parts compare as text")
    }
}
