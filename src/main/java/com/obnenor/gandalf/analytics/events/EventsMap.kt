/*
 * Stores analytics events in seven concurrent maps, one per event type, each keyed by a string and
 * holding a copy-on-write list. Each append overload picks its map from the event's declared type
 * and delegates to appendEvent. remove runs removeEvents for one key across all seven maps. The
 * reading members inspect the maps as they are at the moment of the call. The SerializedName
 * values set the JSON names that Gson uses, so purchaseEvents is written as inAppEvents.
 */
package com.obnenor.gandalf.analytics.events

import com.google.gson.annotations.SerializedName
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class EventsMap(
    @SerializedName("simpleEvents") val simpleEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<SimpleAnalyticsEvent>> = ConcurrentHashMap(),
    @SerializedName("invalidElementEvents") val invalidElementEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<InvalidNativeElementEvent>> = ConcurrentHashMap(),
    @SerializedName("campaignImpressions") val campaignImpressions: ConcurrentHashMap<String, CopyOnWriteArrayList<CampaignImpressionEvent>> = ConcurrentHashMap(),
    @SerializedName("adsImpressions") val adsImpressions: ConcurrentHashMap<String, CopyOnWriteArrayList<AdsImpressionEvent>> = ConcurrentHashMap(),
    @SerializedName("failImpressions") val failImpressions: ConcurrentHashMap<String, CopyOnWriteArrayList<ImpressionFailEvent>> = ConcurrentHashMap(),
    @SerializedName("inAppEvents") val purchaseEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<ProductPurchaseEvent>> = ConcurrentHashMap(),
    @SerializedName("sessionEvents") val sessionEvents: ConcurrentHashMap<String, CopyOnWriteArrayList<CustomSessionEvent>> = ConcurrentHashMap(),
) {

    /**
     * Each overload touches only its own map, so the same key can hold lists in several maps at
     * once.
     */
    fun append(key: String, event: AdsImpressionEvent) {
        adsImpressions.appendEvent(key, event)
    }

    fun append(key: String, event: CampaignImpressionEvent) {
        campaignImpressions.appendEvent(key, event)
    }

    fun append(key: String, event: CustomSessionEvent) {
        sessionEvents.appendEvent(key, event)
    }

    fun append(key: String, event: ImpressionFailEvent) {
        failImpressions.appendEvent(key, event)
    }

    fun append(key: String, event: InvalidNativeElementEvent) {
        invalidElementEvents.appendEvent(key, event)
    }

    fun append(key: String, event: ProductPurchaseEvent) {
        purchaseEvents.appendEvent(key, event)
    }

    fun append(key: String, event: SimpleAnalyticsEvent) {
        simpleEvents.appendEvent(key, event)
    }

    // Copy of the events stored under the model in the first map that contains it
    fun eventsByModel(model: String): List<Any>? {
        // The checks run in declaration order. If key "x" has lists in both simpleEvents and
        // sessionEvents, only the simple events come back. Later appends or removals do not change
        // the returned ArrayList copy.
        return when {
            simpleEvents.containsKey(model) -> simpleEvents[model]?.let { ArrayList(it) }
            invalidElementEvents.containsKey(model) -> invalidElementEvents[model]?.let { ArrayList(it) }
            campaignImpressions.containsKey(model) -> campaignImpressions[model]?.let { ArrayList(it) }
            adsImpressions.containsKey(model) -> adsImpressions[model]?.let { ArrayList(it) }
            failImpressions.containsKey(model) -> failImpressions[model]?.let { ArrayList(it) }
            purchaseEvents.containsKey(model) -> purchaseEvents[model]?.let { ArrayList(it) }
            sessionEvents.containsKey(model) -> sessionEvents[model]?.let { ArrayList(it) }
            else -> null
        }
    }

    /**
     * The plus operations build a new set. A key present in several maps appears once, and later
     * changes to the maps do not alter the returned set.
     */
    val eventModels: Set<String>
        get() = simpleEvents.keys + invalidElementEvents.keys + campaignImpressions.keys + adsImpressions.keys +
                failImpressions.keys + purchaseEvents.keys + sessionEvents.keys

    /**
     * A map counts as soon as it holds any key, whatever the length of that key's list.
     */
    val hasEvents: Boolean
        get() = !simpleEvents.isEmpty() || !invalidElementEvents.isEmpty() || !campaignImpressions.isEmpty() ||
                !adsImpressions.isEmpty() || !failImpressions.isEmpty() || !purchaseEvents.isEmpty() || !sessionEvents.isEmpty()

    /**
     * The key is cleared in every map, so the caller can pass a mixed list of event types.
     * removeAll matches by equals and drops every equal copy, so [a, a, b] minus [a] leaves [b].
     */
    fun remove(key: String, events: List<Any?>) {
        simpleEvents.removeEvents(key, events)
        invalidElementEvents.removeEvents(key, events)
        campaignImpressions.removeEvents(key, events)
        adsImpressions.removeEvents(key, events)
        failImpressions.removeEvents(key, events)
        purchaseEvents.removeEvents(key, events)
        sessionEvents.removeEvents(key, events)
    }
}

/**
 * The list for a new key is created atomically, so concurrent appends share it; the put restores
 * the key if removeEvents dropped it meanwhile.
 */
fun <T> ConcurrentHashMap<String, CopyOnWriteArrayList<T>>.appendEvent(key: String, item: T) {
    val list: CopyOnWriteArrayList<T> = getOrPut(key) { CopyOnWriteArrayList() }
    list.add(item)
    put(key, list)
}

fun <T> ConcurrentHashMap<String, CopyOnWriteArrayList<T>>.removeEvents(key: String, items: List<*>) {
    val list: CopyOnWriteArrayList<T> = get(key) ?: CopyOnWriteArrayList()
    // An absent or empty key returns here without writing to the map.
    if (list.isEmpty()) return
    @Suppress("UNCHECKED_CAST")
    list.removeAll(items as Collection<T>)
    // Dropping an emptied key keeps eventModels and hasEvents from reporting it.
    if (list.isEmpty()) remove(key) else put(key, list)
}
