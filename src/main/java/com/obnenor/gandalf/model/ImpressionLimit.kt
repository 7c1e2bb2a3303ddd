/*
 * Gson-mapped optional impression caps, global and per session, left null when the JSON lacks
 * them.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class ImpressionLimit {
    @SerializedName("global")
    var global: Int? = null

    @SerializedName("session")
    var session: Int? = null
}
