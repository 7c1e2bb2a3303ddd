/*
 * Describes a named event tied to a session id, with optional custom parameters. Gson writes it
 * with snake_case keys and a timestamp in seconds taken at construction.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.getCurrentSystemTimeInSeconds
import com.google.gson.annotations.SerializedName

data class CustomSessionEvent(
    @SerializedName("event_name")
    val eventName: String,
    @SerializedName("session_id")
    val sessionId: String,
    @SerializedName("custom_params")
    val params: Map<String, Any?>? = null,
    @SerializedName("timestamp")
    val timestamp: Long = getCurrentSystemTimeInSeconds()
) {
    companion object {
        /**
         * Event-name constants for session start and stop, for use as eventName.
         */
        const val EVENT_SESSION_START = "sessionStart"
        const val EVENT_SESSION_STOP = "sessionStop"
    }
}
