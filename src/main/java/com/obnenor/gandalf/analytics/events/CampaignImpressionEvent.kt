/*
 * Builds a flat, Gson-serializable record of one campaign impression. It copies the impression and
 * event counters, names and parameters from an Impression, and adds the subscription and in-app
 * status strings the caller supplies. The timestamp is set in seconds when the object is
 * constructed.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.utils.extensions.getCurrentSystemTimeInSeconds
import com.google.gson.annotations.SerializedName

/**
 * The Kotlin property isDefault is written to JSON under the key isDefaultConfig, so renaming the
 * property leaves the payload key unchanged.
 */
data class CampaignImpressionEvent(
    @SerializedName("campaignName")
    val campaignName: String,
    @SerializedName("impressionNumber")
    val impressionNumber: Int,
    @SerializedName("sessionImpressionNumber")
    val sessionImpressionNumber: Int,
    @SerializedName("campaignTypeImpressionNumber")
    val campaignTypeImpressionNumber: Int,
    @SerializedName("campaignTypeSessionImpressionNumber")
    val campaignTypeSessionImpressionNumber: Int,
    @SerializedName("eventName")
    val eventName: String,
    @SerializedName("eventNumber")
    val eventNumber: Int,
    @SerializedName("sessionEventNumber")
    val sessionEventNumber: Int,
    @SerializedName("sessionNumber")
    val sessionNumber: Int,
    @SerializedName("isDefaultConfig")
    val isDefault: Boolean,
    @SerializedName("subscriptionStatus")
    val subscriptionStatus: String,
    @SerializedName("inAppStatus")
    val inAppStatus: String,
    @SerializedName("timestamp")
    val timestamp: Long = getCurrentSystemTimeInSeconds(),
    @SerializedName("parameters")
    val parameters: Map<String, String>? = null,
) {

    companion object {
        /**
         * subscription and inApp go straight into subscriptionStatus and inAppStatus, and every
         * other argument comes from the Impression.
         */
        fun create(
            impression: Impression,
            subscription: String,
            inApp: String
        ): CampaignImpressionEvent {
            // Inside with(impression), the unqualified names on the right-hand side resolve
            // against the Impression, so parameters is the Impression's own map. timestamp is not
            // passed, so each call stamps the current time.
            return with(impression) {
                CampaignImpressionEvent(
                    campaignName = campaignName,
                    impressionNumber = impressionNumber,
                    sessionImpressionNumber = sessionImpressionNumber,
                    campaignTypeImpressionNumber = campaignTypeImpressionNumber,
                    campaignTypeSessionImpressionNumber = campaignTypeSessionImpressionNumber,
                    eventName = eventName,
                    eventNumber = eventNumber,
                    sessionEventNumber = sessionEventNumber,
                    sessionNumber = sessionNumber,
                    isDefault = isDefaultConfig,
                    subscriptionStatus = subscription,
                    inAppStatus = inApp,
                    parameters = parameters
                )
            }
        }
    }
}
