/*
 * Gson-mapped default content entry; all four strings are lateinit, so reading one missing from
 * JSON throws.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class DefaultContentItem {

    @SerializedName("name")
    lateinit var name: String

    @SerializedName("type")
    lateinit var type: String

    @SerializedName("image")
    lateinit var image: String

    @SerializedName("filename")
    lateinit var filename: String
}
