// Plays Gradle's part, as there is no Gradle here: applies <folder>/build.gradle under ProjectBuilder,
// finishes configuration as Gradle does, then runs the named tasks in the order given.
package com.github.dorvavan.example

import org.gradle.api.internal.GradleInternal
import org.gradle.api.internal.project.ProjectInternal
import org.gradle.testfixtures.ProjectBuilder
import java.io.File
import kotlin.system.exitProcess

// Gradle's worker threads keep the JVM alive, so the run ends with an explicit exit.
fun main(args: Array<String>) {
    val result = runCatching { run(args) }
    result.exceptionOrNull()?.printStackTrace()
    exitProcess(if (result.isSuccess) 0 else 1)
}

fun run(args: Array<String>) {
    val dir = File(args[0]).absoluteFile
    val project = ProjectBuilder.builder().withProjectDir(dir).build() as ProjectInternal
    project.apply(mapOf("from" to File(dir, "build.gradle")))
    project.projectEvaluationBroadcaster.afterEvaluate(project, project.state)
    (project.gradle as GradleInternal).buildListenerBroadcaster.projectsEvaluated(project.gradle)
    for (name in args.drop(1)) {
        val task = project.tasks.getByName(name)
        if (!task.enabled) {
            println("> Task :$name SKIPPED")
            continue
        }
        println("> Task :$name")
        task.outputs.files.forEach { it.parentFile.mkdirs() }
        task.actions.forEach { it.execute(task) }
    }
}
