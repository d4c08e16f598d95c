package com.github.dorvavan

import org.gradle.api.Plugin
import org.gradle.api.Project

class JchPlugin : Plugin<Project> {
    override fun apply(project: Project) {
        val extension = project.extensions.create("jch", JchPluginExtension::class.java, "2.4.0", "2020.0.0", "1.4.31")
        extension.project = project
        end(project, extension)
        // The publish tasks of java-gradle-plugin's publications exist only once projects are evaluated.
        project.gradle.projectsEvaluated { setJavaGradlePluginPublish(project, extension) }
    }
}
