/*
 * Records campaign requests, impressions, clicks, events and purchases, and answers count and
 * timing queries about them. trackClick and trackImpression only count anything after
 * trackCampaignRequest has stored a request for that campaign type, because both look up the last
 * request per type. Several counters share one CounterStorage, each keyed differently (campaign
 * name, source key, type raw value, source type raw value), and each impression also appends a
 * timestamped entry to an in-memory list. Session counters and that list are cleared at
 * construction and on every session start, while purchases are written through to GeneralStorage.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.counter.ClickCounter
import com.obnenor.gandalf.counter.ClickCounterType
import com.obnenor.gandalf.counter.CounterStorage
import com.obnenor.gandalf.counter.EventCounter
import com.obnenor.gandalf.counter.EventCounterType
import com.obnenor.gandalf.counter.ImpressionCounter
import com.obnenor.gandalf.counter.ImpressionCounterType
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignImpression
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.ImpressionSource
import com.obnenor.gandalf.session.SessionCounter
import com.obnenor.gandalf.session.SessionTracker
import com.obnenor.gandalf.session.isEmpty
import com.obnenor.gandalf.utils.extensions.observeSessionStart

import java.util.concurrent.CopyOnWriteArrayList

class CampaignsTracker(
    private val sessionCounter: SessionCounter,
    private val sessionTracker: SessionTracker,
    private val generalStorage: GeneralStorage,
    counterStorage: CounterStorage
) {
    /**
     * Keeps only the latest request per campaign type; a new request of the same type replaces the
     * older one.
     */
    private val campaignRequests = mutableMapOf<CampaignType, CampaignImpression>()
    /**
     * trackImpression appends here in time order, so the last matching entry is the newest;
     * cleared together with the session counters.
     */
    private val impressionTimestamps = CopyOnWriteArrayList<PresentedCampaignImpression>()

    val eventCounter = EventCounter(counterStorage)
    private val impressionCounter = ImpressionCounter(counterStorage)
    /**
     * Keyed by campaignBySourceKey, while impressionCounter is keyed by campaign name.
     */
    val impressionBySourceCounter = ImpressionCounter(counterStorage)
    private val clickCounter = ClickCounter(counterStorage)
    /**
     * Keyed by campaign type raw value, so getCampaignImpressions can sum it over all types.
     */
    private val campaignTypeImpressionCounter = ImpressionCounter(counterStorage)
    /**
     * Keyed by the impression source type raw value.
     */
    private val sourcedImpressionCounter = ImpressionCounter(counterStorage)
    /**
     * In memory only, and not cleared by reset or session start.
     */
    private var clickedProductIds = mutableMapOf<CampaignType, String>()

    /**
     * Read from storage on each access, as the union of in-app and subscription product sets.
     */
    val allPurchasedProducts: Set<String>
        get() = generalStorage.purchasedInAppProducts + generalStorage.purchasedSubsProducts

    val purchasedInAppProducts: Set<String>
        get() = generalStorage.purchasedInAppProducts

    /**
     * Returns the subscription type with the newest impression in the list; if none has one, all
     * score 0 and maxByOrNull keeps the first maximum, so SUBSCRIPTION is returned.
     */
    val lastPresentedSubscriptionCampaignType: CampaignType
        get() = getLastCampaignImpressionByType(
            listOf(
                CampaignType.SUBSCRIPTION,
                CampaignType.MULTI_SUBSCRIPTION,
                CampaignType.LTO_SUBSCRIPTION
            )
        )

    /**
     * With no in-app impressions, both types score 0 and INAPP, the first in the list, is
     * returned.
     */
    val lastPresentedInAppCampaignType: CampaignType
        get() = getLastCampaignImpressionByType(
            listOf(CampaignType.INAPP, CampaignType.LTO_INAPP)
        )

    /**
     * init runs after the property initializers above, so the counters exist when setup resets
     * them.
     */
    init {
        setup()
    }

    /**
     * maxByOrNull returns null only for an empty list, and both callers pass non-empty lists.
     */
    private fun getLastCampaignImpressionByType(types: List<CampaignType>): CampaignType =
        types
            .map { it to getLastCampaignTimestamp(it, impressionTimestamps) }
            .maxByOrNull { it.second }!!.first

    /**
     * A null type matches any campaign; otherwise the list is scanned from the end for the newest
     * entry of that type.
     */
    private fun getLastCampaignTimestamp(
        campaignType: CampaignType?,
        impressionsTime: List<PresentedCampaignImpression>
    ): Long = if (campaignType == null) {
        // 0 when the list is empty.
        impressionsTime.lastOrNull()?.timestamp ?: 0L
    } else {
        impressionsTime.lastOrNull { it.impression.campaign.type == campaignType }?.timestamp
            ?: 0L
    }

    /**
     * After an INAPP impression at 1000 and a SUBSCRIPTION one at 2000, no argument gives 2000,
     * INAPP gives 1000 and LTO_INAPP gives 0.
     */
    fun getLastImpressionTimestamp(campaignType: CampaignType? = null): Long =
        getLastCampaignTimestamp(campaignType, impressionTimestamps)

    /**
     * Only impressions that considerTimeLimits accepts are counted. This returns 0 when none
     * match.
     */
    fun getLastImpressionTimestampByLimitedSource(campaignType: CampaignType? = null): Long =
        getLastCampaignTimestamp(
            campaignType,
            impressionTimestamps.filter { it.impression.considerTimeLimits }
        )


    /**
     * Keyed by campaign name, matching what trackClick increments.
     */
    fun getCampaignClicks(campaignName: String, counter: ClickCounterType): Int =
        clickCounter.value(campaignName, counter)


    /**
     * With a type raw value, returns that type's count; with null, sums over every CampaignType,
     * e.g. INAPP 2 and SUBSCRIPTION 3 give 5.
     */
    fun getCampaignImpressions(
        campaignType: String?,
        counter: ImpressionCounterType
    ) = campaignType?.let { campaignTypeImpressionCounter.value(it, counter) }
            ?: CampaignType.values().sumOf { campaignTypeImpressionCounter.value(it.rawValue, counter) }


    /**
     * Null until trackProductClick has run for this type.
     */
    fun getClickedProductId(type: CampaignType): String? {
        return clickedProductIds[type]
    }

    /**
     * Uses fixed campaign and event names with every count 0; only the session number comes from
     * storage.
     */
    fun getExternalInAppImpression(): Impression =
        Impression(
            campaignName = EXTERNAL_INAPP_CAMPAIGN,
            isDefaultConfig = false,
            impressionNumber = 0,
            sessionImpressionNumber = 0,
            campaignTypeImpressionNumber = 0,
            campaignTypeSessionImpressionNumber = 0,
            eventName = EXTERNAL_INAPP_EVENT,
            eventNumber = 0,
            sessionEventNumber = 0,
            sessionNumber = generalStorage.globalSessionCounter,
            parameters = null
        )


    fun getLastImpression(
        campaign: Campaign,
        isDefault: Boolean,
        event: String,
        params: Map<String, String>? = null
    ): Impression =
        getLastImpression(campaign.type, campaign.name, isDefault, event, params)

    /**
     * Reads the counters as they stand at call time, so calling it after trackImpression or
     * trackEvent gives counts one higher than calling it before.
     */
    fun getLastImpression(
        type: CampaignType,
        name: String,
        isDefault: Boolean,
        event: String,
        params: Map<String, String>? =
            null
    ): Impression =
        Impression(
            campaignName = name,
            isDefaultConfig = isDefault,
            impressionNumber = impressionCounter.value(name, ImpressionCounterType.GLOBAL),
            sessionImpressionNumber = impressionCounter.value(name, ImpressionCounterType.SESSION),
            campaignTypeImpressionNumber = getCampaignImpressions(type.rawValue, ImpressionCounterType.GLOBAL),
            campaignTypeSessionImpressionNumber = getCampaignImpressions(type.rawValue, ImpressionCounterType.SESSION),
            eventName = event,
            eventNumber = eventCounter.value(event, EventCounterType.GLOBAL),
            sessionEventNumber = eventCounter.value(event, EventCounterType.SESSION),
            sessionNumber = generalStorage.globalSessionCounter,
            parameters = params
        )

    fun getLastRequestedCampaign(type: CampaignType): CampaignImpression? =
        campaignRequests[type]

    fun getSourceImpressions(type: ImpressionSource.SourceType, counter: ImpressionCounterType) =
        sourcedImpressionCounter.value(type.rawValue, counter)


    /**
     * campaignRequests and clickedProductIds are not touched, so later clicks and impressions
     * still find the last requests.
     */
    fun reset() {
        resetGlobalCounters()
        resetVersionCounters()
        resetSessionCounters()
    }

    private fun resetGlobalCounters() {
        eventCounter.resetAll(EventCounterType.GLOBAL)
        impressionCounter.resetAll(ImpressionCounterType.GLOBAL)
        impressionBySourceCounter.resetAll(ImpressionCounterType.GLOBAL)
        campaignTypeImpressionCounter.resetAll(ImpressionCounterType.GLOBAL)
        sourcedImpressionCounter.resetAll(ImpressionCounterType.GLOBAL)
        clickCounter.resetAll(ClickCounterType.GLOBAL)

    }

    private fun resetSessionCounters() {
        eventCounter.resetAll(EventCounterType.SESSION)
        impressionCounter.resetAll(ImpressionCounterType.SESSION)
        impressionBySourceCounter.resetAll(ImpressionCounterType.SESSION)
        campaignTypeImpressionCounter.resetAll(ImpressionCounterType.SESSION)
        sourcedImpressionCounter.resetAll(ImpressionCounterType.SESSION)
        clickCounter.resetAll(ClickCounterType.SESSION)

        impressionTimestamps.clear()
    }

    private fun resetVersionCounters() {
        eventCounter.resetAll(EventCounterType.VERSION)
        impressionCounter.resetAll(ImpressionCounterType.VERSION)
        impressionBySourceCounter.resetAll(ImpressionCounterType.VERSION)
        campaignTypeImpressionCounter.resetAll(ImpressionCounterType.VERSION)
        sourcedImpressionCounter.resetAll(ImpressionCounterType.VERSION)
        clickCounter.resetAll(ClickCounterType.VERSION)
    }

    /**
     * Session counters and timestamps are cleared on every construction, version counters only
     * when versionSpecificCounter is empty, and later session starts clear the session counters
     * again.
     */
    private fun setup() {
        resetSessionCounters()
        if (sessionCounter.versionSpecificCounter.isEmpty()) {
            resetVersionCounters()
        }
        sessionTracker.observeSessionStart { resetSessionCounters() }
    }


    // Track

    fun trackCampaignRequest(request: CampaignImpression) {
        campaignRequests[request.campaign.type] = request
    }

    fun trackClick(type: CampaignType) {
        // Does nothing when no request of this type was tracked; counts under the requested
        // campaign's name.
        getLastRequestedCampaign(type)?.let { clickCounter.incrementAll(it.campaign.name) }
    }

    fun trackEvent(event: String) {
        eventCounter.incrementAll(event)
    }

    fun trackImpression(type: CampaignType) {
        // Same precondition as trackClick; one impression increments four counters under four
        // different keys.
        getLastRequestedCampaign(type)?.let { campaign ->
            impressionCounter.incrementAll(campaign.campaign.name)
            impressionBySourceCounter.incrementAll(campaign.campaignBySourceKey)
            campaignTypeImpressionCounter.incrementAll(campaign.campaign.type.rawValue)
            sourcedImpressionCounter.incrementAll(campaign.source.type.rawValue)

            // Timestamp is wall-clock milliseconds.
            impressionTimestamps.add(
                PresentedCampaignImpression(
                    impression = campaign,
                    timestamp = System.currentTimeMillis()
                )
            )
        }
    }

    fun trackInAppPurchase(product: String) {
        // Copies the stored set, adds the product and writes it back; a product already present
        // leaves the set unchanged.
        val purchasedInAppProducts = generalStorage.purchasedInAppProducts.toMutableSet()
            .also { it.add(product) }
        generalStorage.purchasedInAppProducts = purchasedInAppProducts
    }

    fun trackProductClick(type: CampaignType, productId: String) {
        // The product id is stored even when no request exists for the type and the click is
        // therefore not counted.
        clickedProductIds[type] = productId
        trackClick(type)
    }

    fun trackSubscriptionPurchase(product: String) {
        generalStorage.purchasedSubsProducts = generalStorage.purchasedSubsProducts.toMutableSet()
            .also { it.add(product) }
    }

    companion object {
        private const val EXTERNAL_INAPP_CAMPAIGN = "externalInAppCampaign"
        private const val EXTERNAL_INAPP_EVENT = "externalPurchaseEvent"
    }
}
