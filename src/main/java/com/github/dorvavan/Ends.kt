/*
 * Hooks publishing defaults onto a project as plugins show up: once com.gradle.plugin-publish is
 * applied, tasks with JCH in their names are disabled and POM tasks fill and sign their
 * publications. Any PublishToMavenRepository task without a repository gets the staging one, and
 * maven-publish brings in the Nexus staging plugin.
 */
package com.github.dorvavan

import name.remal.gradle_plugins.plugins.publish.nexus_staging.MavenPublishNexusStagingPlugin
import org.gradle.api.Project
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.tasks.GenerateMavenPom
import org.gradle.api.publish.maven.tasks.PublishToMavenRepository
import org.gradle.kotlin.dsl.findByType
import org.gradle.plugins.signing.SigningExtension

fun end(project: Project, myExtension: JchPluginExtension) {
    project.pluginManager.withPlugin("com.gradle.plugin-publish") {
        // Read once, when plugin-publish is applied; if signing is applied later, this stays null
        // and nothing is signed.
        val signingExtension: SigningExtension? = project.extensions.findByType()
        // Disable every task whose name contains "JCH"
        project.tasks.all {
            if (it.name.contains("JCH")) {
                it.enabled = false
                log2("remove ${it.name}", project, myExtension.logInfo)
            }
        }
        project.tasks.withType(GenerateMavenPom::class.java).configureEach {
            // Only POMs still unset when this action runs are filled; a task realized with its POM
            // beforehand is left as it is.
            if (it.pom == null) {
                it.doFirst {
                    setMavenPOM((it as GenerateMavenPom).pom)
                }
                it.doLast {
                    // Task name is "generatePomFileFor<Name>Publication"
                    val type = it.name.removePrefix("generatePomFileFor").removeSuffix("Publication")
                    // For example, generatePomFileForLibPublication gives Lib, which matches the
                    // publication lib once capitalized.
                    val publication = project.extensions.findByType<PublishingExtension>()?.publications?.find { it.name.capitalize() == type }
                    if (signingExtension != null && publication != null) {
                        // Signing errors are swallowed, so the POM task still succeeds.
                        kotlin.runCatching {
                            signingExtension.sign(publication).forEach {
                                it.generate()
                            }
                        }
                    }
                }
            }
        }
    }
    project.tasks.withType(PublishToMavenRepository::class.java).configureEach {
        it.repository ?: run {
            it.repository = createPublishRepositoryHandler(project.repositories, project)
        }
    }
    project.pluginManager.withPlugin("maven-publish") {
        log2(
            "has plugin maven-publish add MavenPublishNexusStagingPlugin",
            project,
            myExtension.logInfo
        )
        project.pluginManager.apply(MavenPublishNexusStagingPlugin::class.java)
    }
}
