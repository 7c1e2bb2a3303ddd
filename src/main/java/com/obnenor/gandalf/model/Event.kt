/*
 * Gson-mapped event with a required id, optional params and optional positioning rules for global,
 * session, in-session and app-version scopes.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.EventParam
import com.google.gson.annotations.SerializedName

/**
 * Open, so other types may extend these mapped fields.
 */
open class Event {

    @SerializedName("id")
    lateinit var id: String

    @SerializedName("params")
    var params: List<EventParam>? = null

    @SerializedName("global")
    var globalPositioning: Positioning? = null

    @SerializedName("session")
    var sessionPositioning: Positioning? = null

    @SerializedName("event_in_session")
    var eventInSession: SessionPositioning? = null

    @SerializedName("app_version")
    var versionPositioning: Positioning? = null
}
