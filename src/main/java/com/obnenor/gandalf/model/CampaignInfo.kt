package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.PurchaseLimits
import com.obnenor.gandalf.model.internal.ReferrerLimits

/**
 * Represents basic information about campaign
 */
data class CampaignInfo(
    val name: String,
    val subscriptionStatus: CampaignSubscriptionStatus,
    val inAppStatus: CampaignInAppStatus,
    val authorizationStatus: CampaignAuthorizationStatus,
    val events: List<Event>,
    val placements: List<String>,
    val impressionLimit: ImpressionLimit,
    val clickLimit: Int?,
    val purchaseLimits: PurchaseLimits,
    val referrerLimits: ReferrerLimits
)
