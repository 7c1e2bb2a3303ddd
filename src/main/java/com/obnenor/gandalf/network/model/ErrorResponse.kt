/*
 * Gson error reply model; invalidTokenError is true only when error is present and its code is 3.
 */
package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

class ErrorResponse {
    @SerializedName("error")
    var error: Error? = null

    @SerializedName("id")
    var id: String? = null
}

val ErrorResponse.invalidTokenError: Boolean get() = error?.code == 3
