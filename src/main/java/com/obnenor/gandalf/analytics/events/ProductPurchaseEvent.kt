/*
 * Builds the record sent when a product is purchased, joining the campaign and session counters of
 * an Impression with a ProductInfo's id, price and currency and two status strings from the
 * caller. The companion create copies each of these into the constructor and leaves timestamp to
 * its default, so the recorded time is when create runs, in seconds. Gson takes the JSON key names
 * from the annotations, not from the property names.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.analytics.model.ProductInfo
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.utils.extensions.getCurrentSystemTimeInSeconds
import com.google.gson.annotations.SerializedName

data class ProductPurchaseEvent(
    @SerializedName("campaignName") val campaignName: String,
    @SerializedName("impressionNumber") val impressionNumber: Int,
    @SerializedName("sessionImpressionNumber") val sessionImpressionNumber: Int,
    @SerializedName("campaignTypeImpressionNumber") val campaignTypeImpressionNumber: Int,
    @SerializedName("campaignTypeSessionImpressionNumber") val campaignTypeSessionImpressionNumber: Int,
    @SerializedName("eventName") val eventName: String,
    @SerializedName("eventNumber") val eventNumber: Int,
    @SerializedName("sessionEventNumber") val sessionEventNumber: Int,
    @SerializedName("sessionNumber") val sessionNumber: Int,
    @SerializedName("isDefaultConfig") val isDefault: Boolean,
    @SerializedName("product_id") val productId: String,
    @SerializedName("price") val price: String,
    @SerializedName("currency") val currency: String,
    @SerializedName("subscriptionStatus") val subscriptionStatus: String,
    @SerializedName("inAppStatus") val inAppStatus: String,
    @SerializedName("timestamp") val timestamp: Long = getCurrentSystemTimeInSeconds()

) {

    companion object {
        internal const val PRODUCT_INFO = "product_info"
        /**
         * Each field maps one to one with no checks; subscription and inApp go straight into
         * subscriptionStatus and inAppStatus, and price stays the String held by ProductInfo.
         */
        fun create(
            impression: Impression,
            product: ProductInfo,
            subscription: String,
            inApp: String
        ) =
            ProductPurchaseEvent(
                campaignName = impression.campaignName,
                impressionNumber = impression.impressionNumber,
                sessionImpressionNumber = impression.sessionImpressionNumber,
                campaignTypeImpressionNumber = impression.campaignTypeImpressionNumber,
                campaignTypeSessionImpressionNumber = impression.campaignTypeSessionImpressionNumber,
                eventName = impression.eventName,
                eventNumber = impression.eventNumber,
                sessionEventNumber = impression.sessionEventNumber,
                sessionNumber = impression.sessionNumber,
                isDefault = impression.isDefaultConfig,
                productId = product.productId,
                price = product.price,
                currency = product.currency,
                subscriptionStatus = subscription,
                inAppStatus = inApp
            )
    }

}
