/*
 * Pairs a creative's type and info, which throw if read unparsed, with an optional background.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class CreativeModel {

    @SerializedName("type")
    lateinit var type: String

    @SerializedName("info")
    lateinit var info: CreativeInfo

    @SerializedName("background")
    var background: CreativeBackground? = null
}
