package com.obnenor.gandalf.plugin.model

import com.obnenor.gandalf.model.CampaignType

/**
 * Round-trips with GDFCampaignType.from(CampaignType) for every known type; Unknown becomes
 * UNSUPPORTED, which maps back to Unknown.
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
