/*
 * Gson model of splash screen timing settings; fields missing from the JSON keep their defaults,
 * false for isForced and Double.EMPTY for each time.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class SplashscreenContext {
    @SerializedName(value = "is_forced")
    var isForced: Boolean = false

    @SerializedName(value = "timeout")
    var timeout: Double = Double.EMPTY

    @SerializedName(value = "exact_time")
    var time: Double = Double.EMPTY

    @SerializedName(value = "max_time")
    var maxTime: Double = Double.EMPTY

    @SerializedName(value = "min_time")
    var minTime: Double = Double.EMPTY
}
