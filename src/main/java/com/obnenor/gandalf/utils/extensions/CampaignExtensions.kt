/*
 * Extension properties turn a CampaignModel into one of the typed Campaign subclasses. Each
 * builder checks for the fields its subclass needs and otherwise falls back to UnsupportedCampaign
 * with type UNSUPPORTED and the same campaignInfo. The helpers campaignInfo, creative, ltoContext,
 * purchaseLimits and referrerLimits are getters with no backing field, so they are recomputed on
 * every read. The success branches read `type!!` and throw on a null type, while the fallback
 * branches never read type.
 */
package com.obnenor.gandalf.utils.extensions

import com.obnenor.gandalf.model.BannerCampaign
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignAuthorizationStatus
import com.obnenor.gandalf.model.CampaignInAppStatus
import com.obnenor.gandalf.model.CampaignInfo
import com.obnenor.gandalf.model.CampaignModel
import com.obnenor.gandalf.model.CampaignSubscriptionStatus
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.model.LtoContext
import com.obnenor.gandalf.model.LtoInAppCampaign
import com.obnenor.gandalf.model.LtoPromoCampaign
import com.obnenor.gandalf.model.LtoSubscriptionCampaign
import com.obnenor.gandalf.model.MultiSubscriptionCampaign
import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.PromoLink
import com.obnenor.gandalf.model.RateReviewCampaign
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.model.UnsupportedCampaign
import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.CustomCreative
import com.obnenor.gandalf.model.internal.NotificationAlertCreative
import com.obnenor.gandalf.model.internal.PurchaseLimits
import com.obnenor.gandalf.model.internal.ReferrerLimits
import com.obnenor.gandalf.model.internal.Splashscreen
import com.obnenor.gandalf.model.internal.SystemAlertCreative

/**
 * The only requirement is a non-null info.bannerPosition; a missing info or a missing position
 * both lead to the fallback.
 */
internal val CampaignModel.bannerCampaign: Campaign
    get() {
        val bannerPosition = info?.bannerPosition
        return if (bannerPosition != null) {
            BannerCampaign(
                type = type!!,
                info = campaignInfo,
                position = bannerPosition
            )
        } else {
            UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

/**
 * Null statuses become their UNSUPPORTED constants, so a CampaignInfo never carries a null status;
 * the other fields pass through unchanged.
 */
internal val CampaignModel.campaignInfo: CampaignInfo
    get() {
        return CampaignInfo(
            name = name,
            subscriptionStatus = subscriptionStatus ?: CampaignSubscriptionStatus.UNSUPPORTED,
            inAppStatus = inAppStatus ?: CampaignInAppStatus.UNSUPPORTED,
            authorizationStatus = authorizationStatus ?: CampaignAuthorizationStatus.UNSUPPORTED,
            events = events,
            placements = placements,
            impressionLimit = impressionLimit,
            clickLimit = clickLimit,
            purchaseLimits = purchaseLimits,
            referrerLimits = referrerLimits
        )
    }

/**
 * Null when info or info.creative is missing; otherwise Creative.createFromModel picks the
 * concrete creative subtype, which the builders below test with `is`. Every read calls
 * createFromModel again.
 */
internal val CampaignModel.creative: Creative?
    get() {
        return info?.creative?.let {
            Creative.createFromModel(it)
        }
    }

internal val CampaignModel.crossPromoCampaign: Campaign
    get() {
        // Both the bundle id and a creative are needed; if either is missing the result is the
        // fallback.
        val bundle = info?.application?.bundleId
        return if (bundle != null && creative != null) {
            // The bundle id is wrapped in PromoApp as the destination, while externalCampaign uses
            // PromoLink.
            PromoCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative!!,
                destination = PromoApp(bundle)
            )
        } else {
            UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

internal val CampaignModel.externalCampaign: Campaign
    get() {
        // Same pattern as crossPromoCampaign, but keyed on promotedLink instead of a bundle id.
        val link = info?.promotedLink
        return if (link != null && creative != null) {
            PromoCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative!!,
                destination = PromoLink(link)
            )
        } else {
            UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

internal val CampaignModel.inAppCampaign: Campaign
    get() {
        // Any creative subtype is accepted here, unlike the subscription builders that require
        // CustomCreative.
        return if (creative == null) {
            UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        } else {
            // A missing nestedCampaigns list becomes empty rather than null.
            InAppCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative!!,
                nestedCampaigns = nestedCampaigns ?: emptyList()
            )
        }
    }

internal val CampaignModel.interstitialCampaign: Campaign
    get() {
        // The fallback is taken when info or splash is null, or when Splashscreen.createFromModel
        // yields null.
        val splashscreen = info?.splash?.let {
            Splashscreen.createFromModel(it)
        }
        return if (splashscreen != null) {
            InterstitialCampaign(
                type = type!!,
                info = campaignInfo,
                splash = splashscreen
            )
        } else {
            UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

internal val CampaignModel.ltoContext: LtoContext
    get() {
        // Minute counts become milliseconds, and a null count becomes zero: durationMinutes 90
        // gives 90 * 60000 = 5,400,000. Converting with toLong before multiplying keeps minute
        // counts above about 35,791 from overflowing Int. A null ltoTag throws here, but the LTO
        // builders read ltoContext only in their success branches, so the fallback path never
        // reaches it.
        return LtoContext(
            triggers = triggers ?: emptyList(),
            spots = spots ?: emptyList(),
            ltoTag = ltoTag!!,
            ltoBadgeInfo = ltoBadge?.info,
            duration = (durationMinutes ?: 0).toLong() * 60000,
            startsAt = startsAt,
            endsAt = endsAt,
            delay = (delayMinutes ?: 0).toLong() * 60000,
            activationLimit = activationLimit,
            appVersionLimit = appVersionLimit,
            finishAt = finishAt,
            timezone = timezone,
            activationPeriod = activationPeriod,
            stopOfferOnPurchase = stopOfferOnPurchase
        )
    }

internal val CampaignModel.ltoCrossPromoCampaign: Campaign
    get() {
        // Mirrors crossPromoCampaign and adds ltoContext to the result.
        val bundle = info?.application?.bundleId
        return if (bundle != null && creative != null) {
            LtoPromoCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative!!,
                destination = PromoApp(bundle),
                ltoContext = ltoContext
            )
        } else {
            UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

internal val CampaignModel.ltoExternalCampaign: Campaign
    get() {
        // Mirrors externalCampaign and adds ltoContext to the result.
        val link = info?.promotedLink
        return if (link != null && creative != null) {
            LtoPromoCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative!!,
                destination = PromoLink(link),
                ltoContext = ltoContext
            )
        } else {
            UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

internal val CampaignModel.ltoInAppCampaign: Campaign
    get() {
        // Mirrors inAppCampaign and accepts any creative subtype.
        return if (creative == null) {
            UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        } else {
            LtoInAppCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative!!,
                nestedCampaigns = nestedCampaigns ?: emptyList(),
                ltoContext = ltoContext
            )
        }
    }

internal val CampaignModel.ltoSubscriptionCampaign: Campaign
    get() {
        // Binding creative to a local reads the getter once and gives the smart cast to
        // CustomCreative that the constructor needs. Any other subtype, or null, falls back.
        return when (val creative = this.creative) {
            is CustomCreative -> LtoSubscriptionCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative,
                nestedCampaigns = nestedCampaigns ?: emptyList(),
                ltoContext = ltoContext
            )
            else -> UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

internal val CampaignModel.multiSubscriptionCampaign: Campaign
    get() {
        // Only a CustomCreative qualifies; a missing buttonCampaigns list becomes empty.
        return when (val creative = this.creative) {
            is CustomCreative -> {
                // This `return` leaves the getter directly and gives the same result as using the
                // branch as the `when` value.
                return MultiSubscriptionCampaign(
                    type = type!!,
                    info = campaignInfo,
                    creative = creative,
                    buttonCampaigns = buttonCampaigns ?: emptyList()
                )
            }
            else -> UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

internal val CampaignModel.notificationCampaign: Campaign
    get() {
        // Only a NotificationAlertCreative qualifies; any other creative, or none, falls back.
        return when (val creative = this.creative) {
            is NotificationAlertCreative -> NotificationCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative
            )
            else -> UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

internal val CampaignModel.purchaseLimits: PurchaseLimits
    get() {
        // Each of the four lists is reduced to the set of its entries' product values. A null list
        // gives an empty set, and duplicates collapse, so products [A, A, B] become {A, B}.
        val excludeIfAllPurchased = this.excludeIfAllPurchased
            ?.map { it.product }
            ?.toSet()
            ?: emptySet()
        val excludeIfAnyPurchased = this.excludeIfAnyPurchased
            ?.map { it.product }
            ?.toSet()
            ?: emptySet()
        val includeIfAllPurchased = this.includeIfAllPurchased
            ?.map { it.product }
            ?.toSet()
            ?: emptySet()
        val includeIfAnyPurchased = this.includeIfAnyPurchased
            ?.map { it.product }
            ?.toSet()
            ?: emptySet()
        // The four sets map one-to-one to the exclude and include fields, with "Purchased" dropped
        // from the names.
        return PurchaseLimits(
            excludeIfAll = excludeIfAllPurchased,
            excludeIfAny = excludeIfAnyPurchased,
            includeIfAll = includeIfAllPurchased,
            includeIfAny = includeIfAnyPurchased
        )
    }

internal val CampaignModel.rateReviewCampaign: Campaign
    get() {
        // Only a SystemAlertCreative qualifies; any other creative, or none, falls back.
        return when (val creative = this.creative) {
            is SystemAlertCreative -> RateReviewCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative
            )
            else -> UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }

internal val CampaignModel.referrerLimits: ReferrerLimits
    get() {
        // Same reduction as purchaseLimits, applied to referrer ids: a null list gives an empty
        // set, and repeated ids appear once.
        val includeReferrerIds = this.includeReferrerIds
            ?.map { it.id }
            ?.toSet()
            ?: emptySet()
        val excludeReferrerIds = this.excludeReferrerIds
            ?.map { it.id }
            ?.toSet()
            ?: emptySet()
        return ReferrerLimits(
            includeIds = includeReferrerIds,
            excludeIds = excludeReferrerIds
        )
    }

internal val CampaignModel.subscriptionCampaign: Campaign
    get() {
        // Same CustomCreative requirement as ltoSubscriptionCampaign, but without an ltoContext.
        return when (val creative = this.creative) {
            is CustomCreative -> SubscriptionCampaign(
                type = type!!,
                info = campaignInfo,
                creative = creative,
                nestedCampaigns = nestedCampaigns ?: emptyList()
            )
            else -> UnsupportedCampaign(
                type = CampaignType.UNSUPPORTED,
                info = campaignInfo
            )
        }
    }
