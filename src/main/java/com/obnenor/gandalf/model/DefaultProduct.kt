/*
 * Gson-mapped product id and ProductType, plus a context map that stays empty when product_context
 * is absent.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class DefaultProduct {

    @SerializedName("product_id")
    lateinit var productId: String

    @SerializedName("type")
    lateinit var type: ProductType

    @SerializedName("product_context")
    var productContext: Map<String, Any> = emptyMap()
}
