/*
 * Gson model of a purchased item, whose JSON key field is read into product.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

internal class PurchasedItem {
    @SerializedName(value = "key")
    lateinit var product: String
}
