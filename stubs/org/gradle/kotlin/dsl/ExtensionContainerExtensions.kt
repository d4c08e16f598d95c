// Stand-in for Gradle's Kotlin DSL (gradle-kotlin-dsl), which no registry serves: only the
// findByType extension that Ends.kt calls. A real Gradle supplies it; it is kept out of the jar.
package org.gradle.kotlin.dsl

import org.gradle.api.plugins.ExtensionContainer

inline fun <reified T : Any> ExtensionContainer.findByType(): T? = findByType(T::class.java)
