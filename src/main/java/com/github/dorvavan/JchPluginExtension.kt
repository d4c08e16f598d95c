/*
 * Gradle extension object that a build script configures and calls to add dependencies to the
 * project's "implementation" configuration and to register an npm build task. The constructor
 * versions act as defaults: Spring Boot starters fall back to springBootversion, while Spring
 * Cloud starters and H2 get no version part when none is given. The project property must be
 * assigned before any add method or addNpmBuildTask runs, because each of them reads it. The many
 * string constants are suffixes that addSpringBootStarter and addSpringCloudStarter append to
 * their group and artifact prefixes.
 */
package com.github.dorvavan

import org.gradle.api.Project
import org.gradle.api.tasks.Exec

@Suppress("unused")
open class JchPluginExtension(
    val springBootversion: String,
    val springCloudVersion: String,
    var kotlinVersion: String
) {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so every
     * method below depends on it being set first.
     */
    lateinit var project: Project
    /**
     * Passed as the last argument to log2 by addDependenJchanghongutil, addSpringBootStarter and
     * addSpringCloudStarter. The other add methods do not log.
     */
    var logInfo = false

    var componentDisplayName: String = ""

    var hikStarfishtVersion: String = ""


    var mavenVersionMap: Map<String, String> = mutableMapOf()

    var tobeRemovedDependencies: Set<String> = mutableSetOf<String>().apply {
        add("")
    }

    /**
     * Adds the kotlin-lib coordinate. With no argument, the version defaults to 2.4.0.
     */
    fun addDependenJchanghongutil(version: String = "2.4.0") {
        log2("add dependencies DependenJchanghongutil", project,logInfo)
        project.dependencies.add("implementation", "com.github.dorvavan:kotlin-lib:$version")
    }

    val springBootStarterPrefix = "org.springframework.boot:spring-boot-starter-"
    fun addSpringBootStarter(starter: String, version: String? = null) {
        // A null or blank argument falls back to the constructor's Spring Boot version. The local
        // name shadows the parameter, so the lines below only ever see the resolved value.
        val version = if (version.isNullOrBlank()) springBootversion else version
        log2("add dependencies $springBootStarterPrefix$starter:$version", project,logInfo)

        project.dependencies.add("implementation", "$springBootStarterPrefix$starter:$version")

    }

    fun addH2database(version: String? = null) {
        // With no version, the coordinate is just "com.h2database:h2", which leaves version
        // resolution to whatever constraints the build supplies. Passing "1.4" gives
        // "com.h2database:h2:1.4".
        val v = if (version.isNullOrBlank()) "" else ":$version"
        project.dependencies.add("implementation", "com.h2database:h2$v".trim())

    }

    val copyNames = mutableSetOf<String>().apply {
        add("com.hik")
        add("crypt")
        add("vision.apollo")
        add("jef")
        add("hgis")
        add("com.pbg")
        add("org.postgresql")
        add("com.alibaba")
        add("net.sourceforge")
        add("jxl")
        add("org.easyframe")
        add("commons-codec")
    }



    /**
     * Each value is a suffix for addSpringBootStarter. For example, spring_boot_starter_data_jpa
     * produces "org.springframework.boot:spring-boot-starter-data-jpa:" followed by the chosen
     * version.
     */
    val spring_boot_starter_activemq = "activemq"
    val spring_boot_starter_amqp = "amqp"
    val spring_boot_starter_aop = "aop"
    val spring_boot_starter_artemis = "artemis"
    val spring_boot_starter_batch = "batch"
    val spring_boot_starter_cache = "cache"
    val spring_boot_starter_data_cassandra = "data-cassandra"
    val spring_boot_starter_data_cassandra_reactive = "data-cassandra-reactive"
    val spring_boot_starter_data_couchbase = "data-couchbase"
    val spring_boot_starter_data_couchbase_reactive = "data-couchbase-reactive"
    val spring_boot_starter_data_elasticsearch = "data-elasticsearch"
    val spring_boot_starter_data_jdbc = "data-jdbc"
    val spring_boot_starter_data_jpa = "data-jpa"
    val spring_boot_starter_data_ldap = "data-ldap"
    val spring_boot_starter_data_mongodb = "data-mongodb"
    val spring_boot_starter_data_mongodb_reactive = "data-mongodb-reactive"
    val spring_boot_starter_data_neo4j = "data-neo4j"
    val spring_boot_starter_data_r2dbc = "data-r2dbc"
    val spring_boot_starter_data_redis = "data-redis"
    val spring_boot_starter_data_redis_reactive = "data-redis-reactive"
    val spring_boot_starter_data_rest = "data-rest"
    val spring_boot_starter_data_solr = "data-solr"
    val spring_boot_starter_freemarker = "freemarker"
    val spring_boot_starter_groovy_templates = "groovy-templates"
    val spring_boot_starter_hateoas = "hateoas"
    val spring_boot_starter_integration = "integration"
    val spring_boot_starter_jdbc = "jdbc"
    val spring_boot_starter_jersey = "jersey"
    val spring_boot_starter_jooq = "jooq"
    val spring_boot_starter_json = "json"
    val spring_boot_starter_jta_atomikos = "jta-atomikos"
    val spring_boot_starter_jta_bitronix = "jta-bitronix"
    val spring_boot_starter_mail = "mail"
    val spring_boot_starter_mustache = "mustache"
    val spring_boot_starter_oauth2_client = "oauth2-client"
    val spring_boot_starter_oauth2_resource_server = "oauth2-resource-server"
    val spring_boot_starter_quartz = "quartz"
    val spring_boot_starter_rsocket = "rsocket"
    val spring_boot_starter_security = "security"
    val spring_boot_starter_test = "test"
    val spring_boot_starter_thymeleaf = "thymeleaf"
    val spring_boot_starter_validation = "validation"
    val spring_boot_starter_web = "web"
    val spring_boot_starter_web_services = "web-services"
    val spring_boot_starter_webflux = "webflux"
    val spring_boot_starter_websocket = "websocket"
    val spring_boot_starter_actuator = "actuator"

    fun addSpringCloudStarter(starter: String, version: String? = null) {
        // Unlike Boot starters, there is no fallback version. addSpringCloudStarter("gateway")
        // adds "org.springframework.cloud:spring-cloud-starter-gateway", and passing version "1.0"
        // appends ":1.0".
        val version = if (version.isNullOrBlank()) "" else ":$version"
        log2("add dependencies $springCloudStarterPrefix$starter$version", project,logInfo)
        project.dependencies.add("implementation", "$springCloudStarterPrefix$starter$version")
    }

    /**
     * This is declared below the method that reads it. That is harmless because property
     * initializers finish during construction, before any method call.
     */
    val springCloudStarterPrefix = "org.springframework.cloud:spring-cloud-starter-"


    /**
     * These are suffixes for addSpringCloudStarter, appended to springCloudStarterPrefix.
     */
    val spring_cloud_starter_consul_config = "consul-config"
    val spring_cloud_starter_consul_discovery = "consul-discovery"
    val spring_cloud_starter_gateway = "gateway"
    val spring_cloud_starter_loadbalancer = "loadbalancer"
    val spring_cloud_starter_openfeign = "openfeign"

    fun addDependenSpringKafka() {
        // No version is given, so the version must come from elsewhere in the build.
        project.dependencies.add("implementation", "org.springframework.kafka:spring-kafka")
    }

    var okhttpVersion: String = "4.9.1"

    /**
     * tasks.create throws if a task named "npmBuild" already exists, so this can be called only
     * once per project.
     */
    fun addNpmBuildTask(action: (Exec.()->Unit)?=null) {
        with(project.tasks.create("npmBuild", Exec::class.java)) {
            // These declared inputs and outputs let Gradle treat the task as up to date and skip
            // it while src, public and package.json are unchanged and dist is intact.
            inputs.dir("src")
            inputs.dir("public")
            inputs.file("package.json")
            outputs.dir("dist")
            // 使用powershell运行npm命令
            commandLine("PowerShell", "-Command", "npm run build")
            group = "jch"
            description = "调用npm run build"
            // The caller's action runs last, so it can override the command line, group or
            // description set above.
            action?.invoke(this)
        }
    }
}
