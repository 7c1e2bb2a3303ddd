package com.obnenor.gandalf.core

import android.content.Context
import com.obnenor.gandalf.counter.ClickCounterType
import com.obnenor.gandalf.counter.EventCounterType
import com.obnenor.gandalf.counter.ImpressionCounterType
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignImpression
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.Event
import com.obnenor.gandalf.model.ImpressionSource
import com.obnenor.gandalf.model.Limits
import com.obnenor.gandalf.model.LtoCampaign
import com.obnenor.gandalf.model.Positioning
import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.campaignBySourceKey
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.internal.isCorresponds
import com.obnenor.gandalf.model.internal.match
import com.obnenor.gandalf.model.toMillis
import com.obnenor.gandalf.core.lto.LtoCampaignManager
import com.obnenor.gandalf.utils.extensions.isAppInstalled

/**
 * Picks the campaign to show for an event or a placement.
 *
 * The rule: the event is counted; the limited-time offers whose triggers match it (and whose
 * targets match, as below) are launched and their creatives cached. Then the first campaign of
 * the loaded campaigns (or, with none loaded, of the default ones, which marks the impression
 * default) is taken that is relevant, whose event (id, every param matching, positions) or
 * placement matches, whose subscription, in-app and authorization targets match the current
 * statuses, whose purchase and referrer limits pass, which is under its impression (per source)
 * and click limits and, unless its type is in [Limits.requiredCampaignTypes], within the global
 * limits (intervals in seconds since the last impression that counts for time limits, per-session
 * counts). An LTO campaign is taken only while its offer is active, at that spot when the event
 * names one; an event naming a spot gives the offer active there. The choice is recorded with
 * [CampaignsTracker.trackCampaignRequest], so later impressions and clicks count against it.
 */
internal class CampaignsProvider(
    private val context: Context,
    private val campaignsTracker: CampaignsTracker,
    private val ltoCampaignManager: LtoCampaignManager,
    private val generalStorage: GeneralStorage
) {
    /**
     * Null and empty both count as nothing loaded, and then the default campaigns are used.
     */
    var campaigns: List<Campaign>? = null
    var defaultCampaigns: List<Campaign> = emptyList()
    var limits: Limits = Limits.empty()
    var referrerId: String? = null
    var subscriptionStatus = SubscriptionState.INACTIVE
    var inAppStatus = InAppStatus.NEVER_PURCHASED
    var authorizationStatus = AuthorizationStatus.UNKNOWN

    fun provideCampaign(event: String, params: Map<String, Any?>?): CampaignImpression? {
        // The event is counted before matching, so the positions checked below include this
        // occurrence.
        campaignsTracker.trackEvent(event)
        val loaded = campaigns.orEmpty()
        val isDefault = loaded.isEmpty()
        val candidates = if (isDefault) defaultCampaigns else loaded

        for (campaign in candidates) {
            // Offers are launched before selection, so an offer launched by this event can already
            // be chosen for it.
            if (campaign is LtoCampaign && campaign.ltoContext.triggers.any { it.matches(event, params) } &&
                campaign.isSuitableByTargets() && ltoCampaignManager.launchCampaign(campaign)) {
                ltoCampaignManager.cacheLtoCreative(campaign)
            }
        }

        // An offer active at this spot is taken as it is, without the target and limit checks
        // below.
        val spotCampaign = if (event in ltoCampaignManager.getSpots()) {
            ltoCampaignManager.findActiveCampaignBySpot(event)
        } else {
            null
        }
        val impression = spotCampaign?.let { impressionOf(it, event, ImpressionSource.SourceType.EVENT, params, isDefault) }
            ?: candidates.asSequence().mapNotNull { campaign ->
                val sourceType = when {
                    // Events are checked before placements, so a name listed in both gives source
                    // EVENT, which counts for time limits.
                    campaign.info.events.any { it.matches(event, params) } -> ImpressionSource.SourceType.EVENT
                    event in campaign.info.placements -> ImpressionSource.SourceType.PLACEMENT
                    else -> return@mapNotNull null
                }
                // The sequence is lazy: campaigns after the first match are never checked.
                campaign.takeIf {
                    it.isActiveOffer(event) && it.isSuitableByTargets() && it.isUnderLimits(sourceType) &&
                        (it.type.rawValue in limits.requiredCampaignTypes || it.isWithinGlobalLimits())
                }?.let { impressionOf(it, event, sourceType, params, isDefault) }
            }.firstOrNull()

        impression?.let { campaignsTracker.trackCampaignRequest(it) }
        return impression
    }

    private fun impressionOf(
        campaign: Campaign,
        event: String,
        sourceType: ImpressionSource.SourceType,
        params: Map<String, Any?>?,
        isDefault: Boolean
    ) = CampaignImpression(
        campaign = campaign,
        childCampaigns = campaign.childCampaigns,
        source = ImpressionSource(event, sourceType),
        isDefaultCampaign = isDefault,
        parameters = params?.mapValues { it.value.toString() }
    )

    private fun Event.matches(event: String, input: Map<String, Any?>?): Boolean {
        // An event with params never matches a call without input, and every one of its params
        // must match.
        if (id != event || params?.all { input != null && it.match(input) } == false) return false
        val counter = campaignsTracker.eventCounter
        return globalPositioning.allows(counter.value(event, EventCounterType.GLOBAL)) &&
            sessionPositioning.allows(counter.value(event, EventCounterType.SESSION)) &&
            versionPositioning.allows(counter.value(event, EventCounterType.VERSION)) &&
            eventInSession?.event.allows(counter.value(event, EventCounterType.SESSION)) &&
            eventInSession?.session.allows(generalStorage.globalSessionCounter)
    }

    /**
     * No positioning allows every position; otherwise the position must be in the list or in the
     * range from..to, every period-th from its start.
     */
    private fun Positioning?.allows(position: Int): Boolean {
        // Example: start 2, no end, period 3 allows 2, 5, 8 and so on; 4 passes only through
        // fixedPositions.
        if (this == null) return true
        val inList = fixedPositions?.contains(position)
        // With only fixedPositions set, the position must be in the list; with nothing set, any
        // position passes.
        if (startPosition == null && endPosition == null && period == null) return inList ?: true
        val start = startPosition ?: 1
        val inRange = position >= start && position <= (endPosition ?: Int.MAX_VALUE) &&
            (period?.takeIf { it > 0 }?.let { (position - start) % it == 0 } ?: true)
        return inList == true || inRange
    }

    private fun Campaign.isActiveOffer(event: String): Boolean = this !is LtoCampaign ||
        if (event in ltoCampaignManager.getSpots()) {
            // For a spot event the offer must suit that spot; otherwise it only has to be active.
            ltoCampaignManager.isSuitableBySpot(name, event)
        } else {
            ltoCampaignManager.isCampaignActive(name)
        }

    private fun Campaign.isSuitableByTargets(): Boolean =
        isRelevant(context) &&
            info.subscriptionStatus.isCorresponded(subscriptionStatus) &&
            info.inAppStatus.isCorresponded(inAppStatus) &&
            info.authorizationStatus.isCorresponded(authorizationStatus) &&
            info.purchaseLimits.isCorresponds(campaignsTracker.allPurchasedProducts) &&
            info.referrerLimits.isCorresponds(referrerId)

    private fun Campaign.isUnderLimits(sourceType: ImpressionSource.SourceType): Boolean {
        val key = campaignBySourceKey(sourceType)
        val impressions = campaignsTracker.impressionBySourceCounter
        // Limits are strict: a limit of 3 allows the campaign while fewer than 3 impressions are
        // counted for this source.
        return (info.impressionLimit.global?.let { impressions.value(key, ImpressionCounterType.GLOBAL) < it } ?: true) &&
            (info.impressionLimit.session?.let { impressions.value(key, ImpressionCounterType.SESSION) < it } ?: true) &&
            (info.clickLimit?.let { campaignsTracker.getCampaignClicks(name, ClickCounterType.GLOBAL) < it } ?: true)
    }

    private fun Campaign.isWithinGlobalLimits(): Boolean {
        val now = System.currentTimeMillis()
        val isInterstitial = type == CampaignType.INTERSTITIAL
        // A null interval always passes. Example: an interval of 30.0 with the last impression
        // 20000 ms ago fails.
        fun passed(interval: Double?, since: () -> Long) = interval == null || now - since() >= interval.toMillis
        return passed(limits.globalInterval) { campaignsTracker.getLastImpressionTimestampByLimitedSource() } &&
            (limits.impressionsPerSession?.let {
                campaignsTracker.getSourceImpressions(ImpressionSource.SourceType.EVENT, ImpressionCounterType.SESSION) < it
            } ?: true) &&
            (!isInterstitial || passed(limits.interstitialInterval) {
                campaignsTracker.getLastImpressionTimestampByLimitedSource(CampaignType.INTERSTITIAL)
            } && passed(limits.rewardedInterstitialInterval) {
                campaignsTracker.getLastImpressionTimestamp(CampaignType.REWARDED_VIDEO)
            } && (limits.interstitialsPerSession?.let {
                campaignsTracker.getCampaignImpressions(CampaignType.INTERSTITIAL.rawValue, ImpressionCounterType.SESSION) < it
            } ?: true))
    }
}

/**
 * A promo campaign for an app that is already installed is not relevant.
 */
internal fun Campaign.isRelevant(context: Context): Boolean =
    ((this as? PromoCampaign)?.destination as? PromoApp)?.let { !context.isAppInstalled(it.packageName) } ?: true

/**
 * Only impressions requested by an event count for the time limits; placements are asked for by
 * the user.
 */
internal val CampaignImpression.considerTimeLimits: Boolean
    get() = source.type == ImpressionSource.SourceType.EVENT
