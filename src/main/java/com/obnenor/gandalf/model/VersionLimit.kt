/*
 * Gson model of an optional from/to version range; either bound may be null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class VersionLimit {
    @SerializedName(value = "from")
    var versionFrom: String? = null

    @SerializedName(value = "to")
    var versionTo: String? = null
}
