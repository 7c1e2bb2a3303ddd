/*
 * Gson-mapped content entry: reading key or link throws if the JSON lacked them; tags and previews
 * default empty.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class ContentItem {

    @SerializedName("key")
    lateinit var key: String

    @SerializedName("link")
    lateinit var link: String

    @SerializedName("tags")
    var tags: List<String> = emptyList()

    @SerializedName("previews")
    var previews: List<String> = emptyList()
}
