package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

/**
 * JSON-RPC error object; code 3 means the token is invalid or expired.
 */
class Error(
    @SerializedName("code") val code: Int,
    @SerializedName("message") val message: String? = null
)
