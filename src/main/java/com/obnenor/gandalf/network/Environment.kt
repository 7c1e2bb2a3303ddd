package com.obnenor.gandalf.network

/**
 * Server environments. Each URL is read on every access from its JVM system property
 * ("gandalf.url.prod", "gandalf.url.stage"), falling back to the stand-in server on this machine.
 */
enum class Environment(private val property: String) {
    PROD("gandalf.url.prod"),
    STAGE("gandalf.url.stage");

    val url: String
        get() = System.getProperty(property, DEFAULT_URL).let { if (it.endsWith("/")) it else "$it/" }

    companion object {
        private const val DEFAULT_URL = "http://localhost:8080/"

        /** Unknown names give [PROD]. */
        fun fromValue(name: String): Environment = values().firstOrNull { it.name == name } ?: PROD
    }
}
