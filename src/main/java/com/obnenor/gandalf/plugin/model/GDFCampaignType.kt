/*
 * Converts campaign kinds between integer codes, the core CampaignType enum and GDFCampaignType.
 * Both from overloads resolve into this enum, and mapType converts back to the core enum. Unknown
 * stands in for anything unmatched on either side.
 */
package com.obnenor.gandalf.plugin.model

import com.obnenor.gandalf.model.CampaignType

/**
 * Each constant carries its integer code. The codes skip 6, so from(6) returns Unknown, whose own
 * code is -1.
 */
enum class GDFCampaignType(val value: Int) {
    Subscription(0),
    MultiSubscription(1),
    Interstitial(2),
    RateReview(3),
    External(4),
    CrossPromo(5),
    RewardedVideo(7),
    Banner(8),
    InApp(9),
    Unknown(-1);

    companion object {
        fun from(value: Int): GDFCampaignType {
            // Linear scan that returns the first constant with a matching code, so an unmatched
            // code such as 42 gives Unknown.
            return values().firstOrNull { it.value == value } ?: Unknown
        }

        /**
         * A core type with no branch here, such as UNSUPPORTED, falls to Unknown, and mapType
         * turns that back into UNSUPPORTED.
         */
        fun from(type: CampaignType): GDFCampaignType {
            return when (type) {
                CampaignType.SUBSCRIPTION -> Subscription
                CampaignType.MULTI_SUBSCRIPTION -> MultiSubscription
                CampaignType.INTERSTITIAL -> Interstitial
                CampaignType.RATE_REVIEW -> RateReview
                CampaignType.EXTERNAL -> External
                CampaignType.CROSS_PROMO -> CrossPromo
                CampaignType.REWARDED_VIDEO -> RewardedVideo
                CampaignType.BANNER -> Banner
                CampaignType.INAPP -> InApp

                else -> Unknown
            }
        }
    }
}

/**
 * This when has no else branch, so a new enum constant without a matching branch fails to compile.
 */
val GDFCampaignType.mapType: CampaignType
    get() = when (this) {
        GDFCampaignType.Subscription -> CampaignType.SUBSCRIPTION
        GDFCampaignType.MultiSubscription -> CampaignType.MULTI_SUBSCRIPTION
        GDFCampaignType.Interstitial -> CampaignType.INTERSTITIAL
        GDFCampaignType.RateReview -> CampaignType.RATE_REVIEW
        GDFCampaignType.External -> CampaignType.EXTERNAL
        GDFCampaignType.CrossPromo -> CampaignType.CROSS_PROMO
        GDFCampaignType.RewardedVideo -> CampaignType.REWARDED_VIDEO
        GDFCampaignType.Banner -> CampaignType.BANNER
        GDFCampaignType.InApp -> CampaignType.INAPP

        GDFCampaignType.Unknown -> CampaignType.UNSUPPORTED
    }
