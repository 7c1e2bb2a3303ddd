/*
 * Application name and version, nested in TokenParams as its application field.
 */
package com.obnenor.gandalf.network.model

data class ApplicationParams(
        val name: String,
        val version: String
)
