package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName

/**
 * Filled by Gson from JSON; the lateinit fields throw if read when the JSON omitted them.
 */
class EventParam {
    @SerializedName("name")
    lateinit var name: String

    @SerializedName("type")
    lateinit var type: String

    @SerializedName("operation")
    lateinit var operation: String

    @SerializedName("value")
    var value: Any? = null
}
