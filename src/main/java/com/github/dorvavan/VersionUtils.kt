package com.github.dorvavan

object VersionUtils {
    /**
     * Compare two versions
     *
     * @param v1 Version1
     * @param v2 Version2
     */
    fun compareVersion(v1: String, v2: String): Int {
        TODO("Not yet implemented")
    }

}
