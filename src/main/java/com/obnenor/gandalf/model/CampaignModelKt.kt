package com.obnenor.gandalf.model

import kotlin.math.roundToLong

internal val Double.Companion.EMPTY get() = 0.0

/**
 * Treats the value as seconds and rounds to the nearest millisecond, so 1.2345 becomes 1235.
 */
internal val Double.toMillis
    get() = (this * 1000).roundToLong()
