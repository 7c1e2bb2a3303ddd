/*
 * Gson model that links a subscription button's name to a product id.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class SubscriptionButtonCampaign {
    @SerializedName(value = "name")
    lateinit var name: String

    @SerializedName(value = "product_id")
    lateinit var productId: String
}
