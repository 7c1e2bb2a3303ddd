/*
 * Gson model of a referrer item, whose JSON key field is read into id.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class ReferrerItem {
    @SerializedName(value = "key")
    lateinit var id: String
}
