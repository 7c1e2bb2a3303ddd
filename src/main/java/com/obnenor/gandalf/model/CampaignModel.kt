/*
 * Holds one campaign as read from JSON by Gson, where each @SerializedName key fills the property
 * below it. The class takes no constructor arguments, so Gson can build it through the no-argument
 * constructor, and any key missing from the JSON leaves that property's initial value in place.
 * Lists start empty, most targets and limits start null, and name has no default, so reading it
 * when the JSON had no name throws. Two Double extensions at the end give a zero constant and a
 * scale-by-1000 rounding to Long.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.ActivationPeriod
import com.google.gson.annotations.SerializedName
import kotlin.math.roundToLong

/**
 * Data model of campaign element, independent of CampaignType
 */
internal class CampaignModel {
    // Basic properties
    @SerializedName("name")
    lateinit var name: String
    /**
     * Null when the key is absent, and also when the string matches none of CampaignType's
     * serialized names, since Gson's enum adapter returns null for unknown values.
     */
    @SerializedName("campaign_type")
    var type: CampaignType? = null
    /**
     * Only a missing key keeps this empty list; an explicit JSON null is written in by reflection
     * despite the non-null Kotlin type.
     */
    @SerializedName("events")
    var events: List<Event> = listOf()
    @SerializedName("placements")
    var placements: List<String> = listOf()

    // Target properties
    @SerializedName("triggers")
    var triggers: List<Trigger>? = null
    // Additional targets
    @SerializedName("subscription_status")
    var subscriptionStatus: CampaignSubscriptionStatus? = null
    @SerializedName("inapp_status")
    var inAppStatus: CampaignInAppStatus? = null
    @SerializedName("social_authorization_status")
    var authorizationStatus: CampaignAuthorizationStatus? = null
    @SerializedName("exclude_referrer_ids")
    var excludeReferrerIds: List<ReferrerItem>? = null
    @SerializedName("include_referrer_ids")
    var includeReferrerIds: List<ReferrerItem>? = null
    @SerializedName("exclude_if_any_purchased")
    var excludeIfAnyPurchased: List<PurchasedItem>? = null
    @SerializedName("exclude_if_all_purchased")
    var excludeIfAllPurchased: List<PurchasedItem>? = null
    @SerializedName("include_if_any_purchased")
    var includeIfAnyPurchased: List<PurchasedItem>? = null
    @SerializedName("include_if_all_purchased")
    var includeIfAllPurchased: List<PurchasedItem>? = null
    @SerializedName("app_version")
    var appVersionLimit: VersionLimit? = null
    @SerializedName("tag")
    var ltoTag: LtoTag? = null
    @SerializedName("badge")
    var ltoBadge: BadgeCreativeModel? = null

    // Limits and schedule
    @SerializedName("impression_limit")
    var impressionLimit: ImpressionLimit = ImpressionLimit()
    @SerializedName("click_limit")
    var clickLimit: Int? = null
    @SerializedName("activation_limit")
    var activationLimit: Int? = null
    @SerializedName("activation_period")
    var activationPeriod: ActivationPeriod? = null
    @SerializedName("start_at")
    var startsAt: Long? = null
    @SerializedName("end_at")
    var endsAt: Long? = null
    @SerializedName("delay")
    var delayMinutes: Int? = null
    @SerializedName("duration")
    var durationMinutes: Int? = null

    @SerializedName("spots")
    var spots: List<Spot>? = null
    @SerializedName("timezone")
    var timezone: Timezone? = null
    @SerializedName("info")
    var info: MetaInfo? = null

    // Binding to other campaigns
    @SerializedName("nested_campaigns")
    var nestedCampaigns: List<NestedCampaign>? = null
    /**
     * Gson still fills this val through reflection, so it stays true only when the key is absent.
     */
    @SerializedName("is_stopped_by_purchase")
    val stopOfferOnPurchase: Boolean = true
    @SerializedName("button_campaigns")
    var buttonCampaigns: List<SubscriptionButtonCampaign>? = null

    @SerializedName("finished_at")
    var finishAt: Long? = null
}

internal val Double.Companion.EMPTY get() = 0.0

/**
 * Multiplies by 1000 and rounds to the nearest Long, ties going up: 1.2345 gives 1234.5, then
 * 1235; NaN throws.
 */
internal val Double.toMillis
    get() = (this * 1000).roundToLong()
