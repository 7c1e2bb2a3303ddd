/*
 * Gson-filled nested campaign. Name and productId are lateinit and throw if read before they are
 * set, while productContext and type may be null.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class NestedCampaign {
    @SerializedName("name")
    lateinit var name: String
    @SerializedName("product_context")
    var productContext: Map<String, Any>? = null
    @SerializedName("product_id")
    lateinit var productId: String
    @SerializedName("type")
    var type: ProductType? = null
}
