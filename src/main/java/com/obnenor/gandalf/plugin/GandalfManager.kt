/*
 * Exposes the Gandalf campaign SDK to a plugin caller through one shared instance that turns
 * integer campaign types and JSON strings into SDK calls, and hands results back as GDF models or
 * JSON text. Most calls go through gandalfClient, so init must run first; environment,
 * subscription status, referrer and the logging flag may be set earlier and are copied in by init.
 * provideCampaignFor caches the latest campaign per type, and the current* getters and both
 * present methods read that cache. A completed promo presentation stores its destination, which
 * openCampaignDestination later opens by launching an activity.
 */
package com.obnenor.gandalf.plugin

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.obnenor.gandalf.Gandalf
import com.obnenor.gandalf.model.BannerCampaign
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.model.MultiSubscriptionCampaign
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.network.Environment
import com.obnenor.gandalf.plugin.model.GDFCampaignType
import com.obnenor.gandalf.plugin.model.GDFContentItem
import com.obnenor.gandalf.plugin.model.GDFLimits
import com.obnenor.gandalf.plugin.model.mapToGDFContentItem
import com.obnenor.gandalf.plugin.model.mapToGDFLimits
import com.obnenor.gandalf.plugin.model.mapType
import com.obnenor.gandalf.plugin.model.campaigns.GDFBannerCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFDestinationType
import com.obnenor.gandalf.plugin.model.campaigns.GDFInAppCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFInAppProduct
import com.obnenor.gandalf.plugin.model.campaigns.GDFInterstitialCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFMultiSubscriptionCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFPromoCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFPromoDestination
import com.obnenor.gandalf.plugin.model.campaigns.GDFSubscriptionCampaign
import com.obnenor.gandalf.presenter.CampaignPresenterCallback
import com.obnenor.gandalf.presenter.SimpleCampaignPresenter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.safedk.android.utils.Logger
import kotlin.math.roundToInt

/**
 * Used for every android Log call in this file, including the top-level parse helper.
 */
private const val TAG = "[Gandalf]"

/**
 * Builds a new Gson on each read; product lists and content lists are returned to callers as this
 * JSON array text.
 */
val List<Any>.jsonString: String
    get() = Gson().toJson(this)

/**
 * A null map gives "{}" instead of Gson's "null", so callers always receive a JSON object.
 */
val Map<String, Any>?.jsonString: String
    get() {
        if (this == null) {
            return "{}"
        }
        return Gson().toJson(this)
    }

/**
 * Returns null instead of throwing when the text is not a JSON object, and logs the raw input. For
 * example, "[1]" fails here because an object is expected. The tracking methods below pass that
 * null straight on to the SDK.
 */
fun Gson.parseMapFromString(json: String): Map<String, Any>? {
    return try {
        // The anonymous TypeToken subclass keeps the generic Map<String, Any> type at runtime;
        // Gson reads untyped numbers in such a map as Double.
        fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
    } catch (e: Exception) {
        Log.e(TAG, "Can't parse map from json string: $json", e)
        null
    }
}

class GandalfManager {

    companion object {
        /**
         * Every plugin caller gets this same object, so cached campaigns and destinations are
         * shared among them.
         */
        @JvmStatic
        fun getInstance(): GandalfManager = instance

        private val instance = GandalfManager()

        @JvmStatic
        fun safedkStartActivity(context: Context, intent: Intent?) {
            Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            if (intent == null) {
                return
            }
            context.startActivity(intent)
        }
    }

    /**
     * Created on first use and then kept, so closePresentedInAppCampaign reaches the same
     * presenter that the present methods used.
     */
    private val campaignsPresenter: SimpleCampaignPresenter by lazy {
        SimpleCampaignPresenter()
    }

    /**
     * Null until init runs; isInitialized and gandalfClient both test it.
     */
    private var client: Gandalf? = null

    /**
     * Keyed by type, so a new campaign replaces only the entry of its own type. Nothing in this
     * class removes entries.
     */
    private val currentCampaigns = mutableMapOf<GDFCampaignType, Campaign>()
    /**
     * Written only when a promo presentation completes, and read only by openCampaignDestination.
     */
    private val currentPromoDestinations = mutableMapOf<GDFCampaignType, GDFPromoDestination>()

    /**
     * The market URI needs an installed store app. The web-page fallback launch is not wrapped in
     * a try, so a failure there propagates to the caller.
     */
    private fun openPromoApplication(context: Context, packageName: String) {
        try {
            safedkStartActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
        } catch (e: android.content.ActivityNotFoundException) {
            // No market app available: fall back to the store web page
            Log.e(TAG, "Can't open promo app page.", e)
            safedkStartActivity(context, Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
        }
    }

    /**
     * Resolves a handler before launching, so an unhandled link is only logged and nothing is
     * thrown.
     */
    private fun openPromoLink(context: Context, url: String) {
        val link = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, link)
        if (intent.resolveActivity(context.packageManager) != null) {
            safedkStartActivity(context, intent)
        } else {
            Log.e(TAG, "Can't resolve app to open promo link: $url")
        }
    }

    fun closePresentedInAppCampaign() {
        campaignsPresenter.closePresentedDialog()
    }

    /**
     * Like every member that reads gandalfClient, this throws before init.
     */
    val clientId: String
        get() = gandalfClient.clientId

    /**
     * Null tags become an empty list; the result is a JSON array string.
     */
    fun getContentList(group: String, key: String, tags: List<String>? = null): String {
        return gandalfClient.getContentList(group, key, tags ?: emptyList()).jsonString
    }

    /**
     * Returns a wrapper only when the cached entry for this type has the expected SDK class; a
     * missing entry or a different class gives null. The getters below follow the same pattern.
     */
    val currentBannerCampaign: GDFBannerCampaign?
        get() {
            return (currentCampaigns[GDFCampaignType.Banner] as? BannerCampaign)?.let {
                GDFBannerCampaign.from(it)
            }
        }

    /**
     * CrossPromo and External both cache PromoCampaign and share the GDFPromoCampaign model; only
     * the map key tells them apart.
     */
    val currentCrossPromoCampaign: GDFPromoCampaign?
        get() {
            return (currentCampaigns[GDFCampaignType.CrossPromo] as? PromoCampaign)?.let {
                GDFPromoCampaign.from(it)
            }
        }

    val currentExternalCampaign: GDFPromoCampaign?
        get() {
            return (currentCampaigns[GDFCampaignType.External] as? PromoCampaign)?.let {
                GDFPromoCampaign.from(it)
            }
        }

    val currentInAppCampaign: GDFInAppCampaign?
        get() {
            return (currentCampaigns[GDFCampaignType.InApp] as? InAppCampaign)?.let {
                GDFInAppCampaign.from(it)
            }
        }

    val currentInterstitialCampaign: GDFInterstitialCampaign?
        get() {
            return (currentCampaigns[GDFCampaignType.Interstitial] as? InterstitialCampaign)?.let {
                GDFInterstitialCampaign.from(it)
            }
        }

    val currentMultiSubscriptionCampaign: GDFMultiSubscriptionCampaign?
        get() {
            return (currentCampaigns[GDFCampaignType.MultiSubscription] as? MultiSubscriptionCampaign)?.let {
                GDFMultiSubscriptionCampaign.from(it)
            }
        }

    val currentSubscriptionCampaign: GDFSubscriptionCampaign?
        get() {
            return (currentCampaigns[GDFCampaignType.Subscription] as? SubscriptionCampaign)?.let {
                GDFSubscriptionCampaign.from(it)
            }
        }


    /**
     * Returns null when the SDK has no item for this group and key.
     */
    fun getEarliestContent(group: String, key: String): GDFContentItem? {
        return gandalfClient.getEarliestContent(group, key)?.mapToGDFContentItem
    }

    /**
     * Kept even before init so init can copy it in. Setting null leaves the client's current
     * environment unchanged.
     */
    var environment: Environment? = null
        set(value) {
            field = value
            value?.let {
                client?.environment = it
            }
        }

    val inAppProducts: String
        get() {
            // Reads client directly, so before init this gives "[]" instead of throwing.
            return client?.inappProducts.orEmpty().map { GDFInAppProduct.from(it) }.jsonString
        }

    /**
     * The integer goes through GDFCampaignType.from and then mapType to reach the SDK's campaign
     * type.
     */
    fun getLastImpression(campaignType: Int, campaignName: String, event: String) =
        gandalfClient.getLastImpression(GDFCampaignType.from(campaignType).mapType, campaignName, event)

    fun getLatestContent(group: String, key: String): GDFContentItem? {
        return gandalfClient.getLatestContent(group, key)?.mapToGDFContentItem
    }

    val limits: GDFLimits
        get() {
            return gandalfClient.limits.mapToGDFLimits
        }

    var referrerId: String? = null
        set(value) {
            field = value
            // Unlike environment and subscriptionStatus, null is passed on here.
            client?.referrerId = value
        }

    /**
     * Reads client directly, so before init this serializes an empty collection instead of
     * throwing.
     */
    val subscriptionProducts: String
        get() {
            return client?.subscriptionProducts.orEmpty().jsonString
        }

    /**
     * Same pattern as environment: the value is stored for init, and null is not forwarded.
     */
    var subscriptionStatus: SubscriptionState? = null
        set(value) {
            field = value
            value?.let {
                client?.subscriptionStatus = it
            }
        }

    fun hasProcessedPurchase(product: String): Boolean {
        return gandalfClient.hasProcessedPurchase(product)
    }

    /**
     * A second call is ignored, so later values for appName, defaultConfig or clientId never reach
     * the client. Environment, subscription status, referrer and the logging flag set before this
     * call are copied in here, since their setters only push to a client that already exists.
     */
    fun init(application: Application, appName: String, defaultConfig: String, clientId: String? = null) {
        // Checks only that a client exists, so this step also blocks a second init with different
        // arguments.
        if (isInitialized) {
            Log.d(TAG, "Gandalf sdk already initialized.")
            return
        }
        client = Gandalf(application, appName, defaultConfig, clientId)
        environment?.let {
            client?.environment = it
        }
        subscriptionStatus?.let {
            client?.subscriptionStatus = it
        }
        referrerId?.let { client?.referrerId = it }
        // Copied every time, including the default true, unlike the nullable settings above.
        client?.isLoggingEnabled = isLoggingEnabled
        Log.d(TAG, "Gandalf sdk initialization complete.")
    }

    val isInitialized: Boolean
        get() = client != null


    /**
     * Defaults to true. The setter forwards only to an existing client; otherwise init copies the
     * value later.
     */
    var isLoggingEnabled: Boolean = true
        set(value) {
            field = value
            client?.isLoggingEnabled = isLoggingEnabled
        }

    fun openCampaignDestination(context: Context, campaignType: Int) {
        // Returns quietly unless a promo of this type has completed presentation. The stored
        // destination is kept, so repeated calls open it again.
        val destination = currentPromoDestinations[GDFCampaignType.from(campaignType)] ?: return
        when (destination.type) {
            GDFDestinationType.Application -> {
                openPromoApplication(context, destination.value)
            }
            GDFDestinationType.Link -> {
                openPromoLink(context, destination.value)
            }
            else -> { }
        }
    }

    /**
     * Shows the campaign only when the cached InApp campaign has this exact name; otherwise
     * nothing happens and callback is never called. The timeout is rounded to whole units, so 2.5
     * becomes 3. Closing reports false, and the presenter's completion lambda reports true.
     */
    fun presentInAppCampaign(activity: Activity, campaignName: String, timeout: Double, callback: PresentCampaignCallback) {
        val campaign = currentCampaigns[GDFCampaignType.InApp] as? InAppCampaign
        campaign?.let { inAppCampaign ->
            if (inAppCampaign.name == campaignName) {
                val presenterCallback = object : CampaignPresenterCallback {
                    override fun onCampaignClick(type: CampaignType) {
                        // Only the first product's id is tracked; with an empty product list the
                        // click is not tracked.
                        inAppCampaign.products.getOrNull(0)?.let {
                            gandalfClient.trackPurchaseClick(type, it.productId)
                        }
                    }

                    override fun onCampaignClose(type: CampaignType) {
                        callback.onComplete(false)
                    }

                    override fun onCampaignImpression(
                        type: CampaignType,
                        data: Map<String, Any>?,
                    ) {
                        gandalfClient.trackImpression(type, data)
                    }

                    override fun onCampaignImpressionFail(campaignType: CampaignType, reason: String) {
                        gandalfClient.trackImpressionFail(campaignType, reason)
                    }
                }
                campaignsPresenter.presentInAppCampaign(
                    activity,
                    inAppCampaign,
                    timeout.roundToInt(),
                    presenterCallback
                ) { product ->
                    callback.onComplete(true)
                }
            }
        }
    }

    /**
     * Follows the same name check as presentInAppCampaign, but the campaign is looked up under the
     * type given by the caller's integer.
     */
    fun presentPromoCampaign(activity: Activity, campaignType: Int, campaignName: String, timeout: Double, callback: PresentCampaignCallback) {
        val type = GDFCampaignType.from(campaignType)
        val campaign = currentCampaigns[type] as? PromoCampaign
        campaign?.let { promoCampaign ->
            if (promoCampaign.name == campaignName) {
                val presenterCallback = object : CampaignPresenterCallback {
                    // This parameter named type shadows the outer GDFCampaignType; the destination
                    // lambda below uses the outer one as its map key.
                    override fun onCampaignClick(type: CampaignType) {
                        gandalfClient.trackClick(type)
                    }

                    override fun onCampaignClose(type: CampaignType) {
                        callback.onComplete(false)
                    }

                    override fun onCampaignImpression(
                        type: CampaignType,
                        data: Map<String, Any>?
                    ) {
                        gandalfClient.trackImpression(type, data)
                    }

                    override fun onCampaignImpressionFail(campaignType: CampaignType, reason: String) {
                        gandalfClient.trackImpressionFail(campaignType, reason)
                    }
                }
                campaignsPresenter.presentPromoCampaign(
                    activity,
                    promoCampaign,
                    timeout.roundToInt(),
                    presenterCallback
                ) { destination ->
                    currentPromoDestinations[type] = GDFPromoDestination.from(destination)
                    callback.onComplete(true)
                }
            }
        }
    }

    fun provideCampaignFor(event: String): GDFCampaign? {
        // A null result leaves the cache unchanged; otherwise the campaign replaces the earlier
        // one of its type before the wrapper is returned.
        val campaign = gandalfClient.campaign(event)
        campaign?.let {
            currentCampaigns[GDFCampaignType.from(it.type)] = it
        }
        return campaign?.let { GDFCampaign.from(it) }
    }

    /**
     * Needs init first, like the other methods that delegate to gandalfClient.
     */
    fun setup() {
        gandalfClient.initialSetup()
    }

    fun trackAppLaunch() {
        gandalfClient.trackAppLaunch()
    }

    fun trackClick(campaignType: Int) {
        gandalfClient.trackClick(GDFCampaignType.from(campaignType).mapType)
    }

    fun trackCustomEvent(event: String, params: String) {
        // Malformed params reach the SDK as a null map, after parseMapFromString logs an error.
        gandalfClient.trackCustomEvent(event, Gson().parseMapFromString(params))
    }

    fun trackExternalInApp(productId: String, price: String, currency: String) {
        gandalfClient.trackExternalInApp(productId, price, currency)
    }

    fun trackImpression(campaignType: Int) {
        gandalfClient.trackImpression(GDFCampaignType.from(campaignType).mapType)
    }

    fun trackImpressionFail(campaignType: Int, reason: String) {
        gandalfClient.trackImpressionFail(GDFCampaignType.from(campaignType).mapType, reason)
    }

    fun trackImpressionWithInfo(campaignType: Int, info: String) {
        // A malformed info string is sent as a null map, as in trackCustomEvent.
        gandalfClient.trackImpression(GDFCampaignType.from(campaignType).mapType, Gson().parseMapFromString(info))
    }

    fun trackInApp(productId: String, price: String, currency: String) {
        gandalfClient.trackInApp(productId, price, currency)
    }

    fun trackPurchaseClick(campaignType: Int, productId: String) {
        gandalfClient.trackPurchaseClick(GDFCampaignType.from(campaignType).mapType, productId)
    }

    /**
     * Session start and stop both parse their params the same way, so malformed text gives a null
     * map.
     */
    fun trackSessionStart(params: String) {
        gandalfClient.trackSessionStart(Gson().parseMapFromString(params))
    }

    fun trackSessionStop(params: String) {
        gandalfClient.trackSessionStop(Gson().parseMapFromString(params))
    }

    fun trackSubscriptionActivation(isTrial: Boolean, productId: String, price: String, currency: String) {
        gandalfClient.trackSubscriptionActivation(isTrial, productId, price, currency)
    }

    fun update() {
        gandalfClient.update()
    }

    /**
     * Throws IllegalStateException when init has not run. Every delegating method here depends on
     * this check.
     */
    internal val gandalfClient: Gandalf
        get() {
            return client ?: throw IllegalStateException("")

        }

    /**
     * Receives true when the presented campaign completes with a purchase or a destination, and
     * false when it is closed.
     */
    interface PresentCampaignCallback {
        fun onComplete(isClicked: Boolean)
    }
}
