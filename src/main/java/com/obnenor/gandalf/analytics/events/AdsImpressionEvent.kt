/*
 * Builds one analytics record for a shown ad impression. It joins campaign counters from an
 * Impression with ad network details and the user's subscription and in-app status. The data class
 * keeps each field under a fixed Gson JSON name. Its companion offers two create overloads, one
 * for each kind of network impression data. Both copy the counters and parameters from the
 * Impression and fill whatever ad fields their source carries, leaving the rest null.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.utils.extensions.getCurrentSystemTimeInSeconds
import com.google.gson.annotations.SerializedName

/**
 * Field order matters because the first create passes most arguments by position. isDefault is
 * written to JSON as isDefaultConfig. timestamp defaults to the current time in seconds when the
 * object is built, so copy keeps the original time unless a new one is passed.
 */
data class AdsImpressionEvent(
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

    @SerializedName("id")
    val id: String? = null,

    @SerializedName("adGroupId")
    val adGroupId: String? = null,

    @SerializedName("adGroupName")
    val adGroupName: String? = null,

    @SerializedName("adGroupPriority")
    val adGroupPriority: Int? = null,

    @SerializedName("adGroupType")
    val adGroupType: String? = null,

    @SerializedName("adUnitFormat")
    val adUnitFormat: String? = null,

    @SerializedName("adUnitId")
    val adUnitId: String? = null,

    @SerializedName("adUnitName")
    val adUnitName: String? = null,

    @SerializedName("country")
    val country: String? = null,

    @SerializedName("currency")
    val currency: String? = null,

    @SerializedName("networkName")
    val networkName: String? = null,

    @SerializedName("networkPlacementId")
    val networkPlacementId: String? = null,

    @SerializedName("precision")
    val precision: String? = null,

    @SerializedName("publisherRevenue")
    val publisherRevenue: Float? = null,

    @SerializedName("subscriptionStatus")
    val subscriptionStatus: String,

    @SerializedName("inAppStatus")
    val inAppStatus: String,

    @SerializedName("timestamp")
    val timestamp: Long = getCurrentSystemTimeInSeconds(),

    @SerializedName("parameters")
    val parameters : Map<String, String>? = null
) {
    // Both factories copy the same ten Impression values in the same order and pass
    // impression.parameters by name. They differ only in which ad fields they fill, and timestamp
    // is left to its default in both.
    companion object {
        fun create(
            impression: Impression,
            adsImpression: ImpressionData? = null,
            subscription: String,
            inApp: String
        ): AdsImpressionEvent {
            // Arguments from campaignName through publisherRevenue go by position, so adding or
            // reordering a constructor field before publisherRevenue would shift these values into
            // the wrong fields. With a null adsImpression, every ad field from id to
            // publisherRevenue becomes null, while the counters still come from impression.
            return AdsImpressionEvent(
                impression.campaignName,
                impression.impressionNumber,
                impression.sessionImpressionNumber,
                impression.campaignTypeImpressionNumber,
                impression.campaignTypeSessionImpressionNumber,
                impression.eventName,
                impression.eventNumber,
                impression.sessionEventNumber,
                impression.sessionNumber,
                impression.isDefaultConfig,
                adsImpression?.id,
                adsImpression?.adGroupId,
                adsImpression?.adGroupName,
                adsImpression?.adGroupPriority,
                adsImpression?.adGroupType,
                adsImpression?.adUnitFormat,
                adsImpression?.adUnitId,
                adsImpression?.adUnitName,
                adsImpression?.country,
                adsImpression?.currency,
                adsImpression?.networkName,
                adsImpression?.networkPlacementId,
                adsImpression?.precision,
                adsImpression?.publisherRevenue,
                subscription,
                inApp,
                parameters = impression.parameters
            )
        }

        /**
         * Only adUnitId and networkName are read from ApplovinImpressionData. Ad group, revenue,
         * country, currency and the other ad fields keep their null defaults.
         */
        fun create(
            impression: Impression,
            adsImpression: ApplovinImpressionData? = null,
            subscription: String,
            inApp: String
        ): AdsImpressionEvent {
            // After the ten positional values, named arguments skip the unused ad fields, so this
            // call does not depend on where those fields sit in the constructor.
            return AdsImpressionEvent(
                impression.campaignName,
                impression.impressionNumber,
                impression.sessionImpressionNumber,
                impression.campaignTypeImpressionNumber,
                impression.campaignTypeSessionImpressionNumber,
                impression.eventName,
                impression.eventNumber,
                impression.sessionEventNumber,
                impression.sessionNumber,
                impression.isDefaultConfig,
                adUnitId = adsImpression?.adUnitId,
                networkName = adsImpression?.networkName,
                subscriptionStatus = subscription,
                inAppStatus = inApp,
                parameters = impression.parameters
            )
        }
    }
}
