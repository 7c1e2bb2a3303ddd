/*
 * Gson-mapped background styling for a creative.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class CreativeBackground {

    /**
     * Background color
     */
    @SerializedName("color")
    var color: String? = null

    /**
     * Color opacity
     */
    @SerializedName("opacity")
    var opacity = 100

    /**
     * Stays false when the JSON omits is_blurred; opacity likewise defaults to 100.
     */
    @SerializedName("is_blurred")
    var isBlurred = false
}
