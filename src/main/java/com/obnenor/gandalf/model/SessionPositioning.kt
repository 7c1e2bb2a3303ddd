/*
 * Gson model holding optional event and session positionings; either stays null when absent from
 * the JSON.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class SessionPositioning {
    @SerializedName(value = "event")
    var event: Positioning? = null

    @SerializedName(value = "session")
    var session: Positioning? = null
}
