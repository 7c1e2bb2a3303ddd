/*
 * A Splashscreen variant with a time, a timeout and an isForced flag.
 */
package com.obnenor.gandalf.model.internal

internal data class PopupSplash(
    val time: Double,
    val timeout: Double,
    val isForced: Boolean
) : Splashscreen()
