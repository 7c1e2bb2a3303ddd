/*
 * A Splashscreen variant whose only data is a timeout value.
 */
package com.obnenor.gandalf.model.internal

internal data class NoSplash(
    val timeout: Double
) : Splashscreen()
