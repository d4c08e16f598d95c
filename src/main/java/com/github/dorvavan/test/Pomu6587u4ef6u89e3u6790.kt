/*
 * Prints the current directory, then every path beneath it (root included, parents before
 * children), each prefixed with the thread name.
 */
package com.github.dorvavan.test

import cn.hutool.system.SystemUtil
import java.io.File

fun main() {
    println(SystemUtil.getUserInfo().currentDir)
    val walk = File(SystemUtil.getUserInfo().currentDir).walkTopDown()
    walk.forEach {
        println(Thread.currentThread().name + "->" + it.absoluteFile )
    }
}
