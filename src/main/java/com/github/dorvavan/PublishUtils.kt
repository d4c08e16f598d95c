/*
 * Holds the shared pieces of the publishing setup: a level switch for messages, POM defaults
 * applied only where the build gave none, and a staging repository. The repository is built
 * through the project's repository handler and then removed from it, so publish tasks can target
 * it while dependency resolution never sees it.
 */
package com.github.dorvavan

import org.gradle.api.Project
import org.gradle.api.artifacts.dsl.RepositoryHandler
import org.gradle.api.artifacts.repositories.MavenArtifactRepository
import org.gradle.api.publish.maven.MavenPom
import org.gradle.api.publish.maven.internal.publication.MavenPomInternal

private const val githubUrl = "https://github.com/dorvavan"

fun log2(msg: String, project: Project, logInfo: Boolean) {
    // With logInfo set, messages go out at lifecycle level, which Gradle shows by default;
    // otherwise they go out at info and appear only with --info.
    if (logInfo) project.logger.lifecycle(msg) else project.logger.info(msg)
}

/** Fills what Maven Central requires and the build left out; calling it again adds nothing. */
fun setMavenPOM(pom: MavenPom) {
    pom as MavenPomInternal
    // Conventions leave any value the build set in place, so url and scm need no checks, while
    // licenses and developers are lists and need the isEmpty guards.
    pom.url.convention(githubUrl)
    if (pom.licenses.isEmpty()) pom.licenses {
        it.license { license ->
            license.name.set("The Apache License, Version 2.0")
            license.url.set("https://www.apache.org/licenses/LICENSE-2.0.txt")
        }
    }
    if (pom.developers.isEmpty()) pom.developers {
        it.developer { developer ->
            developer.id.set("dorvavan")
            developer.name.set("dorvavan")
            developer.url.set(githubUrl)
        }
    }
    pom.scm {
        it.url.convention(githubUrl)
        it.connection.convention("scm:git:$githubUrl")
        it.developerConnection.convention("scm:git:$githubUrl")
    }
}

/** Sonatype's staging repository, or the project property sonatypeUrl; kept out of the dependency repositories. */
fun createPublishRepositoryHandler(repositories: RepositoryHandler, project: Project): MavenArtifactRepository =
    repositories.maven {
        it.name = "sonatype"
        // A relative sonatypeUrl resolves against the project folder, so staging becomes the
        // staging folder under the project directory.
        it.url = project.uri(project.findProperty("sonatypeUrl") ?: "https://oss.sonatype.org/service/local/staging/deploy/maven2/")
        project.findProperty("sonatypeUsername")?.let { username -> it.credentials.username = username.toString() }
        project.findProperty("sonatypePassword")?.let { password -> it.credentials.password = password.toString() }
    }.also { repositories.remove(it) }
