/*
 * Compares dot-separated version strings segment by segment, numerically when both segments parse
 * as longs and by string order otherwise.
 */
package com.github.dorvavan

object VersionUtils {
    /**
     * Compare two versions
     *
     * @param v1 Version1
     * @param v2 Version2
     */
    fun compareVersion(v1: String, v2: String): Int {
        val parts1 = v1.split(".")
        val parts2 = v2.split(".")
        for (i in 0 until maxOf(parts1.size, parts2.size)) {
            // Missing trailing segments count as "0", so "1.2" equals "1.2.0".
            val part1 = parts1.getOrElse(i) { "0" }
            val part2 = parts2.getOrElse(i) { "0" }
            val number1 = part1.toLongOrNull()
            val number2 = part2.toLongOrNull()
            // Mixed segments fall back to string order, so "1.10a" sorts before "1.9".
            val result = if (number1 != null && number2 != null) number1.compareTo(number2) else part1.compareTo(part2)
            if (result != 0) return result
        }
        return 0
    }

}
