/*
 * Gson-mapped details of a badge creative, with JSON keys set by the SerializedName annotations.
 * The lateinit tag throws if it is read before deserialization has filled it.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class BadgeCreativeInfo {
    @SerializedName("tag")
    lateinit var tag: String
    @SerializedName("title")
    var title: String? = null
    @SerializedName("text")
    var labelText: String? = null
    @SerializedName("image")
    var image: String? = null
    @SerializedName("value")
    var attributes: Map<String, Any>? = null
    /**
     * This stays false when the JSON leaves out the key, because the no-argument constructor keeps
     * this default.
     */
    @SerializedName("is_timer_hidden")
    var isTimerHidden: Boolean = false
    @SerializedName("last_minutes_timer")
    var lastMinutesTimer: Int? = null

}
