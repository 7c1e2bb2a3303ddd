/*
 * Gson reply model whose result string maps to a nullable token.
 */
package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

class TokenResponse {
    @SerializedName("id")
    var id: String? = null

    @SerializedName("result")
    var token: String? = null
}
