/*
 * Gson model of a spot, read from its JSON name field.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class Spot {
    @SerializedName(value = "name")
    lateinit var name: String
}
