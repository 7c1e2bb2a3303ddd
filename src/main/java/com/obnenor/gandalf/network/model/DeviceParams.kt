/*
 * Device name and version, nested in TokenParams as its device field.
 */
package com.obnenor.gandalf.network.model

data class DeviceParams(
        val name: String,
        val version: String
)
