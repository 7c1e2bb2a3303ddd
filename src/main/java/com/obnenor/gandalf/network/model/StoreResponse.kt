/*
 * Gson reply model whose boolean result maps to success, which is false by default.
 */
package com.obnenor.gandalf.network.model

import com.google.gson.annotations.SerializedName

class StoreResponse {

    @SerializedName("id")
    var id: String? = null

    @SerializedName("result")
    var success = false
}
