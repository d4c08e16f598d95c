/*
 * Captures standard output while calling main, restores it in finally, and checks that a printed
 * line ends with -> followed by the absolute path of pom.xml.
 */
package com.github.dorvavan.test

import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream

class FileListingTest {
    @Test
    fun `main lists the files under the current folder`() {
        val out = System.out
        val printed = ByteArrayOutputStream()
        System.setOut(PrintStream(printed, true))
        try {
            main()
        } finally {
            System.setOut(out)
        }
        assertTrue(printed.toString().lines().any { it.endsWith("->" + File("pom.xml").absolutePath) })
    }
}
