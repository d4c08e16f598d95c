// Plays Gradle's part, as there is no Gradle here: applies <folder>/build.gradle under ProjectBuilder,
// finishes configuration as Gradle does, then runs the named tasks in the order given.
package com.github.dorvavan.example

import org.gradle.api.Project
import org.gradle.api.Task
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
    val project = ProjectBuilder.builder().withProjectDir(dir).build()
    project.apply(mapOf("from" to File(dir, "build.gradle")))
    finishConfiguration(project)
    args.drop(1).forEach { runTask(project.tasks.getByName(it)) }
}

fun runTask(task: Task) {
    if (!task.enabled) return println("> Task :${task.name} SKIPPED")
    println("> Task :${task.name}")
    task.outputs.files.forEach { it.parentFile.mkdirs() }
    task.actions.forEach { it.execute(task) }
}

/** What Gradle does once the build script has run: afterEvaluate, then projectsEvaluated. */
fun finishConfiguration(project: Project) {
    (project as ProjectInternal).projectEvaluationBroadcaster.afterEvaluate(project, project.state)
    (project.gradle as GradleInternal).buildListenerBroadcaster.projectsEvaluated(project.gradle)
}
