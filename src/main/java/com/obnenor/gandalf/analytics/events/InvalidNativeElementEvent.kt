/*
 * Describes an analytics record naming an invalid native element, with optional string parameters
 * and a construction-time timestamp, serialized by Gson.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.getCurrentSystemTimeInSeconds
import com.google.gson.annotations.SerializedName

/**
 * eventParams defaults to null.
 */
data class InvalidNativeElementEvent(
        @SerializedName("name")
        val name: String,
        @SerializedName("parameters")
        val eventParams: List<String>? = null,
        @SerializedName("timestamp")
        val timestamp: Long = getCurrentSystemTimeInSeconds()
)
