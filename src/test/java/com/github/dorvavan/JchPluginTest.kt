/*
 * Checks the plugin end to end on ProjectBuilder projects. Each test applies plugins in a chosen
 * order, drives the jch extension or fires Gradle's late hooks through finishConfiguration, and
 * runs task actions directly with runTask. It then reads back dependencies, written files, task
 * states, repositories or captured log events. Plugin order matters, since the plugin's hooks
 * treat tasks and publications differently depending on whether they exist before or after it.
 */
package com.github.dorvavan

import com.github.dorvavan.example.finishConfiguration
import com.github.dorvavan.example.runTask
import org.gradle.api.Project
import org.gradle.api.logging.LogLevel
import org.gradle.api.publish.PublishingExtension
import org.gradle.api.publish.maven.MavenPublication
import org.gradle.api.publish.maven.internal.publication.MavenPomInternal
import org.gradle.api.publish.maven.tasks.PublishToMavenRepository
import org.gradle.api.tasks.Exec
import org.gradle.internal.logging.events.LogEvent
import org.gradle.internal.logging.events.OutputEventListener
import org.gradle.internal.logging.slf4j.OutputEventListenerBackedLoggerContext
import org.gradle.plugin.devel.GradlePluginDevelopmentExtension
import org.gradle.testfixtures.ProjectBuilder
import org.junit.jupiter.api.Assertions.*
import org.junit.jupiter.api.Test
import org.slf4j.LoggerFactory
import java.io.File
import java.net.URI

class JchPluginTest {
    /**
     * Extra properties are set before any plugin is applied, so they are in place whenever the
     * plugin's hooks read them; plugins are applied in the order given.
     */
    private fun project(vararg plugins: String, properties: Map<String, String> = emptyMap()): Project {
        val project = ProjectBuilder.builder().build()
        properties.forEach { (name, value) -> project.extensions.extraProperties[name] = value }
        plugins.forEach { project.pluginManager.apply(it) }
        return project
    }

    private val Project.jch get() = extensions.getByType(JchPluginExtension::class.java)
    private val Project.publishing get() = extensions.getByType(PublishingExtension::class.java)
    /**
     * Renders each implementation dependency as group:name:version with null parts dropped, so a
     * versionless one reads like com.h2database:h2.
     */
    private fun Project.implementation() =
        configurations.getByName("implementation").dependencies.map { listOfNotNull(it.group, it.name, it.version).joinToString(":") }

    @Test
    fun `applying the plugin creates the jch extension`() {
        val project = project(JCH)
        assertSame(project, project.jch.project)
        assertEquals(listOf("2.4.0", "2020.0.0", "1.4.31"), project.jch.run { listOf(springBootversion, springCloudVersion, kotlinVersion) })
    }

    @Test
    fun `spring boot starters fall back to springBootversion`() {
        val project = project("java", JCH)
        project.jch.addSpringBootStarter("web")
        // A blank version counts as absent, so jdbc also ends up on 2.4.0.
        project.jch.addSpringBootStarter("jdbc", " ")
        project.jch.addSpringBootStarter("aop", "2.5.0")
        assertEquals(listOf("web:2.4.0", "jdbc:2.4.0", "aop:2.5.0").map { "org.springframework.boot:spring-boot-starter-$it" }, project.implementation())
    }

    @Test
    fun `cloud starters, kotlin-lib, h2 and kafka are added with or without a version`() {
        val project = project("java", JCH)
        project.jch.addSpringCloudStarter("gateway")
        project.jch.addSpringCloudStarter("openfeign", "3.0.0")
        project.jch.addDependenJchanghongutil()
        project.jch.addH2database()
        project.jch.addH2database("1.4")
        project.jch.addDependenSpringKafka()
        // Calls without a version leave the entry versionless, except kotlin-lib, which still
        // comes out at 2.4.0.
        assertEquals(listOf(
            "org.springframework.cloud:spring-cloud-starter-gateway", "org.springframework.cloud:spring-cloud-starter-openfeign:3.0.0",
            "com.github.dorvavan:kotlin-lib:2.4.0", "com.h2database:h2", "com.h2database:h2:1.4", "org.springframework.kafka:spring-kafka"
        ), project.implementation())
    }

    @Test
    fun `npmBuild runs the command of the caller's block`() {
        val project = project(JCH)
        // The block configures the Exec task; here it writes dist/out.txt under the project
        // folder, which is read back after runTask.
        project.jch.addNpmBuildTask { commandLine("sh", "-c", "mkdir -p dist && echo built > dist/out.txt") }
        val task = project.tasks.getByName("npmBuild") as Exec
        runTask(task)
        assertEquals(listOf("sh", "jch"), listOf(task.executable, task.group))
        assertEquals("built", File(project.projectDir, "dist/out.txt").readText().trim())
    }

    @Test
    fun `log2 shows messages at lifecycle level only when logInfo is set`() {
        val project = project("java", JCH)
        // Swaps the logging backend's listener to capture events and lowers the level to INFO so
        // info messages reach it; the finally block puts both back so later tests log as before.
        val context = LoggerFactory.getILoggerFactory() as OutputEventListenerBackedLoggerContext
        val listener = context.outputEventListener
        val seen = mutableListOf<String>()
        context.level = LogLevel.INFO
        context.outputEventListener = OutputEventListener { if (it is LogEvent) seen += "${it.logLevel} ${it.message}" }
        try {
            project.jch.addDependenJchanghongutil()
            project.jch.logInfo = true
            project.jch.addDependenJchanghongutil()
        } finally {
            context.outputEventListener = listener
            context.level = LogLevel.LIFECYCLE
        }
        // The first call, with logInfo off, logs at INFO, and the second logs at LIFECYCLE, as
        // log2 chooses.
        assertEquals(listOf("INFO", "LIFECYCLE").map { "$it add dependencies DependenJchanghongutil" }, seen)
    }

    @Test
    fun `with plugin-publish, JCH tasks are disabled and POMs not yet set get metadata and a signature`() {
        val project = project("java", "signing", JCH, "maven-publish")
        project.publishing.publications.create("early", MavenPublication::class.java) { it.from(project.components.getByName("java")) }
        // Realizing the early POM task before plugin-publish means its POM is already set when the
        // hook reaches it, so it is left alone, while lib's task is realized afterwards and gets
        // filled.
        val early = project.tasks.getByName("generatePomFileForEarlyPublication")
        project.pluginManager.apply("com.gradle.plugin-publish")
        project.publishing.publications.create("lib", MavenPublication::class.java) { it.from(project.components.getByName("java")) }
        // Registered after the plugin's hook, so this checks that tasks added later are disabled
        // too.
        project.tasks.register("publishJCH")
        runTask(early)
        runTask(project.tasks.getByName("generatePomFileForLibPublication"))
        val poms = File(project.buildDir, "publications")
        assertFalse(File(poms, "early/pom-default.xml").readText().contains("<license>"))
        // Splitting on <license> and counting pieces shows exactly one license in lib's POM.
        assertEquals(1, File(poms, "lib/pom-default.xml").readText().split("<license>").size - 1)
        assertNotNull(project.tasks.findByName("signLibPublication"))
        // Signing runs in the POM task's doLast, so only the filled publication gets a sign task.
        assertNull(project.tasks.findByName("signEarlyPublication"))
        assertFalse(project.tasks.getByName("publishJCH").enabled)
    }

    @Test
    fun `maven-publish brings remal's nexus staging`() {
        assertNotNull(project("java", JCH, "maven-publish").tasks.findByName("releaseNexusRepositories"))
    }

    @Test
    fun `a publish task without repository publishes to sonatype or to sonatypeUrl`() {
        val staging = project("java", JCH, "maven-publish", properties = mapOf("sonatypeUsername" to "user"))
        val stagingRepository = staging.tasks.create("publishToSonatype", PublishToMavenRepository::class.java).repository
        assertEquals(URI("https://oss.sonatype.org/service/local/staging/deploy/maven2/"), stagingRepository.url)
        assertEquals("user", stagingRepository.credentials.username)
        // The staging repository is removed after creation, so the project is left with no
        // dependency repositories.
        assertTrue(staging.repositories.isEmpty())
        val folder = project("java", JCH, "maven-publish", properties = mapOf("sonatypeUrl" to "staging"))
        val folderRepository = folder.tasks.create("publishToSonatype", PublishToMavenRepository::class.java).repository
        assertEquals(File(folder.projectDir, "staging").toURI(), folderRepository.url)
    }

    @Test
    fun `with java-gradle-plugin, each publication gets one set of metadata and a signature`() {
        val project = project("java-gradle-plugin", "maven-publish", "signing", JCH)
        // The name makes java-gradle-plugin's marker publication JchPluginPluginMarkerMaven, whose
        // publish tasks the plugin matches by name.
        project.extensions.getByType(GradlePluginDevelopmentExtension::class.java).plugins.create("JchPlugin") {
            it.id = "com.example.demo"
            it.implementationClass = "com.example.Demo"
        }
        // A repository makes java-gradle-plugin create publish-to-repository tasks alongside the
        // local ones.
        project.publishing.repositories.maven { it.url = project.uri("repo") }
        project.tasks.register("publishJCH")
        // Fires afterEvaluate and then projectsEvaluated, where the plugin configures the
        // publications java-gradle-plugin created.
        finishConfiguration(project)
        for (publication in listOf("pluginMaven", "JchPluginPluginMarkerMaven")) {
            val pom = (project.publishing.publications.getByName(publication) as MavenPublication).pom as MavenPomInternal
            // Each publication has a local and a repository publish task, so setMavenPOM runs on
            // it twice; one license and one developer show that the second call added nothing.
            assertEquals(listOf(1, 1), listOf(pom.licenses.size, pom.developers.size))
            assertNotNull(project.tasks.findByName("sign${publication.capitalize()}Publication"))
        }
        assertFalse(project.tasks.getByName("publishJCH").enabled)
    }

    companion object {
        const val JCH = "com.github.dorvavan.jch"
    }
}
