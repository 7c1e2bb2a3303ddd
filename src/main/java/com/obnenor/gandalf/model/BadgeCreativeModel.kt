/*
 * Pairs a badge type string with its BadgeCreativeInfo. Gson fills both lateinit fields.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class BadgeCreativeModel {
    @SerializedName("type")
    lateinit var type: String
    @SerializedName("info")
    lateinit var info: BadgeCreativeInfo
}
