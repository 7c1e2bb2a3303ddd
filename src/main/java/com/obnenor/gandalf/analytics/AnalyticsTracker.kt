package com.obnenor.gandalf.analytics

import com.obnenor.gandalf.analytics.events.AdsImpressionEvent
import com.obnenor.gandalf.analytics.events.ApplovinImpressionData
import com.obnenor.gandalf.analytics.events.CampaignImpressionEvent
import com.obnenor.gandalf.analytics.events.CustomSessionEvent
import com.obnenor.gandalf.analytics.events.EventsMap
import com.obnenor.gandalf.analytics.events.ImpressionData
import com.obnenor.gandalf.analytics.events.ImpressionFailEvent
import com.obnenor.gandalf.analytics.events.InvalidNativeElementEvent
import com.obnenor.gandalf.analytics.events.ProductPurchaseEvent
import com.obnenor.gandalf.analytics.events.SimpleAnalyticsEvent
import com.obnenor.gandalf.analytics.model.ProductInfo
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.network.AuthorizationManager
import com.obnenor.gandalf.network.NetworkClient
import com.obnenor.gandalf.network.model.ErrorResponse
import com.obnenor.gandalf.network.model.invalidTokenError
import com.obnenor.gandalf.network.storeRequestPayload
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import retrofit2.HttpException
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * Records analytics events and delivers them to the server.
 *
 * Every event is appended to the [EventsMap] under the model name of its kind and saved at once,
 * then all stored models are sent with [NetworkClient.store]. Events the server accepted are
 * removed and the map is saved again; the rest stay stored and go with the next delivery, and
 * [setup] sends what an earlier run left behind.
 */
internal class AnalyticsTracker(
    var client: NetworkClient,
    private val authManager: AuthorizationManager,
    private val storage: AnalyticsStorage
) {
    /** Campaign events; [model] is the name the events of that kind are stored and sent under. */
    enum class CampaignEvent(val model: String) {
        /**
         * IMPRESSION and CLICK build the same event body; only the model name tells them apart.
         */
        IMPRESSION("campaign_impression"),
        CLICK("campaign_click"),
        ADS_IMPRESSION("ads_impression"),
        /**
         * Both ad impression kinds share one model, so they are sent in the same store request.
         */
        APPLOVIN_ADS_IMPRESSION("ads_impression"),
        IMPRESSION_FAIL("impression_fail"),
        IN_APP("inapp_purchase"),
        TRIAL_ACTIVATION("trial_activation"),
        PAID_SUBSCRIPTION_ACTIVATION("paid_subscription_activation")
    }

    var subscriptionStatus = SubscriptionState.INACTIVE
    var inAppStatus = InAppStatus.NEVER_PURCHASED

    /**
     * Starts from what storage kept, so events from an earlier run are still sent.
     */
    private val events: EventsMap = storage.getUnsentEvents()

    /** Models whose store request is in flight, so their events are not sent twice. */
    private val modelsInFlight = ConcurrentHashMap.newKeySet<String>()

    /** Id of the current session, renewed by [trackSessionStart]. */
    private var sessionId = UUID.randomUUID().toString()

    /** Sends the events an earlier run left unsent. */
    fun setup() {
        deliver()
    }

    fun track(event: CampaignEvent, impression: Impression, data: Map<String, Any?>? = null) {
        // The statuses are read when the event is tracked, and the stored event keeps those
        // values.
        val subscription = subscriptionStatus.stringValue
        val inApp = inAppStatus.stringValue
        val model = event.model
        when (event) {
            CampaignEvent.IMPRESSION, CampaignEvent.CLICK ->
                events.append(model, CampaignImpressionEvent.create(impression, subscription, inApp))
            CampaignEvent.ADS_IMPRESSION ->
                events.append(model, AdsImpressionEvent.create(impression,
                    data?.let { ImpressionData.createFromMap(it) }, subscription, inApp))
            CampaignEvent.APPLOVIN_ADS_IMPRESSION ->
                events.append(model, AdsImpressionEvent.create(impression,
                    data?.let { ApplovinImpressionData.createFromMap(it) }, subscription, inApp))
            CampaignEvent.IMPRESSION_FAIL ->
                events.append(model, ImpressionFailEvent.create(impression,
                    data?.get(ImpressionFailEvent.FAIL_REASON)?.toString().orEmpty(), subscription, inApp))
            CampaignEvent.IN_APP, CampaignEvent.TRIAL_ACTIVATION, CampaignEvent.PAID_SUBSCRIPTION_ACTIVATION -> {
                // Purchase events need a ProductInfo under PRODUCT_INFO. Without one, nothing is
                // appended, saved or sent.
                val product = data?.get(ProductPurchaseEvent.PRODUCT_INFO) as? ProductInfo ?: run {
                    Logger.logError("No product info for $event event.")
                    return
                }
                events.append(model, ProductPurchaseEvent.create(impression, product, subscription, inApp))
            }
        }
        onEventAdded()
    }

    fun trackAppLaunch() {
        events.append(MODEL_APP_LAUNCH, SimpleAnalyticsEvent(subscriptionStatus.stringValue, inAppStatus.stringValue))
        onEventAdded()
    }

    fun trackCustomSessionEvent(name: String, params: Map<String, Any?>? = null) {
        events.append(MODEL_SESSION_EVENT, CustomSessionEvent(name, sessionId, params))
        onEventAdded()
    }

    fun trackInvalidNativeElement(name: String, params: Set<String>?) {
        events.append(MODEL_INVALID_NATIVE_ELEMENT, InvalidNativeElementEvent(name, params?.toList()))
        onEventAdded()
    }

    fun trackSessionStart(params: Map<String, Any?>? = null) {
        // The id is renewed before the start event, so the start event and all events up to the
        // next start share it.
        sessionId = UUID.randomUUID().toString()
        trackCustomSessionEvent(CustomSessionEvent.EVENT_SESSION_START, params)
    }

    fun trackSessionStop(params: Map<String, Any?>? = null) {
        // The stop event keeps the current id, which pairs it with its start.
        trackCustomSessionEvent(CustomSessionEvent.EVENT_SESSION_STOP, params)
    }

    private fun onEventAdded() {
        // The events are saved before sending, so they survive a failed request or a process that
        // ends mid-send.
        storage.save(events)
        deliver()
    }

    /**
     * @param retryOnInvalidToken whether a store rejected for an invalid token is sent once more
     * with a reissued token.
     */
    private fun deliver(retryOnInvalidToken: Boolean = true) {
        // With nothing stored, no token is fetched.
        if (!events.hasEvents) return
        // Each model goes in its own request. If the token fetch fails, the events stay stored for
        // the next delivery.
        authManager.fetchAuthorizationToken { result ->
            result.fold(
                { token -> events.eventModels.forEach { store(token, it, retryOnInvalidToken) } },
                { error -> Logger.logError("Failed to fetch authorization token.", error) }
            )
        }
    }

    private fun store(token: String, model: String, retryOnInvalidToken: Boolean) {
        val sending = events.eventsByModel(model)
        // A model already in flight is skipped; its success handler stores again and picks up what
        // was added meanwhile.
        if (sending.isNullOrEmpty() || !modelsInFlight.add(model)) return
        client.store(token, storeRequestPayload(model, sending))
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { response ->
                    modelsInFlight.remove(model)
                    if (response.success) {
                        events.remove(model, sending)
                        storage.save(events)
                        // Events of this model tracked while the request was in flight.
                        store(token, model, retryOnInvalidToken)
                    } else {
                        // The events are kept and go with the next delivery.
                        Logger.logError("Server did not store $model events.")
                    }
                },
                { error ->
                    modelsInFlight.remove(model)
                    Logger.logError("Failed to store $model events.", error)
                    // Only an HTTP error with a body can report an invalid token; other failures
                    // leave isInvalidToken false.
                    val body = (error as? HttpException)?.response()?.errorBody()?.string()
                    val isInvalidToken = body?.let { Gson().parseJsonString(it, ErrorResponse::class.java) }
                        ?.invalidTokenError == true
                    // Retried only once: deliver(false) stops a reissue-and-retry loop when the
                    // new token is also rejected.
                    if (isInvalidToken && retryOnInvalidToken) {
                        authManager.shouldReissueToken(token)
                        deliver(false)
                    }
                }
            )
    }

    private companion object {
        /**
         * Model names for events outside CampaignEvent, used in the same way as
         * CampaignEvent.model.
         */
        const val MODEL_APP_LAUNCH = "app_launch"
        const val MODEL_INVALID_NATIVE_ELEMENT = "invalid_native_element"
        const val MODEL_SESSION_EVENT = "custom_session_event"
    }
}

/**
 * The impression of a campaign with nested products is also tracked for each child campaign.
 */
internal fun AnalyticsTracker.CampaignEvent.shouldTrackChildCampaigns(): Boolean =
    this == AnalyticsTracker.CampaignEvent.IMPRESSION
