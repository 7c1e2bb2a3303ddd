/*
 * Builds the analytics record sent when an impression fails, with Gson writing each property under
 * the JSON key in its @SerializedName. The companion's create copies the campaign, event and
 * counter fields from an Impression. The caller supplies the failure reason and the subscription
 * and in-app status strings. The timestamp is filled by its default at construction.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.utils.extensions.getCurrentSystemTimeInSeconds
import com.google.gson.annotations.SerializedName

/**
 * The Kotlin property isDefault is written under the JSON key isDefaultConfig, so renaming the
 * property leaves the payload unchanged.
 */
data class ImpressionFailEvent(
        @SerializedName("campaignName") val campaignName: String,
        @SerializedName("impressionNumber") val impressionNumber: Int,
        @SerializedName("sessionImpressionNumer") val sessionImpressionNumber: Int,
        @SerializedName("campaignTypeImpressionNumber") val campaignTypeImpressionNumber: Int,
        @SerializedName("campaignTypeSessionImpressionNumber") val campaignTypeSessionImpressionNumber: Int,
        @SerializedName("eventName") val eventName: String,
        @SerializedName("eventNumber") val eventNumber: Int,
        @SerializedName("sessionEventNumber") val sessionEventNumber: Int,
        @SerializedName("isDefaultConfig") val isDefault: Boolean,
        @SerializedName(FAIL_REASON) val reason: String,
        @SerializedName("subscriptionStatus") val subscriptionStatus: String,
        @SerializedName("inAppStatus") val inAppStatus: String,
        @SerializedName("timestamp") val timestamp: Long = getCurrentSystemTimeInSeconds()
) {

    companion object {
        /**
         * This must stay a compile-time constant because it is used as an annotation argument on
         * the reason property.
         */
        const val FAIL_REASON = "reason"

        /**
         * No timestamp is passed, so each call evaluates getCurrentSystemTimeInSeconds afresh when
         * create runs.
         */
        fun create(impression: Impression, reason: String, subscription: String, inApp: String): ImpressionFailEvent {
            return ImpressionFailEvent(
                    campaignName = impression.campaignName,
                    impressionNumber = impression.impressionNumber,
                    sessionImpressionNumber = impression.sessionImpressionNumber,
                    campaignTypeImpressionNumber = impression.campaignTypeImpressionNumber,
                    campaignTypeSessionImpressionNumber = impression.campaignTypeSessionImpressionNumber,
                    eventName = impression.eventName,
                    eventNumber = impression.eventNumber,
                    sessionEventNumber = impression.sessionEventNumber,
                    isDefault = impression.isDefaultConfig,
                    reason = reason,
                    subscriptionStatus = subscription,
                    inAppStatus = inApp
            )
        }
    }
}
