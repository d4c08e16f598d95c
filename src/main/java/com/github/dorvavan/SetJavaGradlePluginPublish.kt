/*
 * Fills in the POM of the plugin and marker Maven publish tasks through setMavenPOM and signs
 * those publications when a signing extension is present; any task whose name contains JCH is
 * disabled and logged.
 */
package com.github.dorvavan

import org.gradle.api.Project
import org.gradle.plugins.signing.SigningExtension
import org.gradle.api.publish.maven.tasks.PublishToMavenLocal
import org.gradle.api.publish.maven.tasks.PublishToMavenRepository

fun setJavaGradlePluginPublish(project: Project, myExtension: JchPluginExtension) {

    with(project) {
        // Null when no signing extension is registered, in which case the sign calls below do
        // nothing.
        val signingExtension = this.extensions.findByType(SigningExtension::class.java)

        // The action runs for tasks already registered and for any added later.
        this.tasks.all {
            if (it.name.startsWith("publishJchPluginPluginMarkerMavenPublicationTo") || it.name.startsWith("publishPluginMavenPublicationTo")) {
                (it as? PublishToMavenLocal)?.let { task ->
                    task.publication.pom {
                        setMavenPOM(it)
                    }
                    // A signing failure is swallowed, leaving the publication unsigned instead of
                    // failing the build.
                    runCatching {
                        signingExtension?.sign(task.publication)
                    }
                }
                (it as? PublishToMavenRepository)?.let { task ->
                    task.publication.pom {
                        setMavenPOM(it)
                    }
                    runCatching {
                        signingExtension?.sign(task.publication)
                    }
                }
            }
            // The match is case-sensitive.
            if (it.name.contains("JCH")) {
                it.enabled = false
                log2("remove ${it.name}", this, myExtension.logInfo)
            }
        }
    }
}
