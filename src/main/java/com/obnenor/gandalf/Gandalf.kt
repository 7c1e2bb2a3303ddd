/*
 * Acts as the single entry point of a campaign and analytics SDK. It builds storages, trackers and
 * the network layer, then restores campaign state: first the cached context saved from the last
 * load, then the bundled default asset, which only fills slots the cache left empty. Each
 * successful load replaces that state and saves it in the background. Status setters pass every
 * change to storage and to the components that filter campaigns. Public methods mostly hand off to
 * the campaign tracker, the campaign provider, the limited-time-offer manager or the analytics
 * tracker, and tracking calls resolve the last campaign requested for a type.
 */
package com.obnenor.gandalf

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.obnenor.gandalf.analytics.AnalyticsStorage
import com.obnenor.gandalf.analytics.AnalyticsTracker
import com.obnenor.gandalf.analytics.events.ImpressionFailEvent
import com.obnenor.gandalf.analytics.events.ProductPurchaseEvent
import com.obnenor.gandalf.analytics.model.ImpressionDataParam
import com.obnenor.gandalf.analytics.model.ProductInfo
import com.obnenor.gandalf.analytics.shouldTrackChildCampaigns
import com.obnenor.gandalf.core.CampaignsLoader
import com.obnenor.gandalf.core.CampaignsProvider
import com.obnenor.gandalf.core.CampaignsStorage
import com.obnenor.gandalf.core.CampaignsTracker
import com.obnenor.gandalf.core.ContentProvider
import com.obnenor.gandalf.core.GandalfConfig
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.core.lto.LtoCampaignManager
import com.obnenor.gandalf.counter.CounterStorage
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CampaignImpression
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.model.ContentItem
import com.obnenor.gandalf.model.DefaultProduct
import com.obnenor.gandalf.model.Impression
import com.obnenor.gandalf.model.InAppProduct
import com.obnenor.gandalf.model.Limits
import com.obnenor.gandalf.model.LtoInfo
import com.obnenor.gandalf.model.Product
import com.obnenor.gandalf.model.ProductType
import com.obnenor.gandalf.model.childCampaign
import com.obnenor.gandalf.model.updateWithName
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.config.User
import com.obnenor.gandalf.network.AuthorizationManager
import com.obnenor.gandalf.network.Environment
import com.obnenor.gandalf.network.NetworkClient
import com.obnenor.gandalf.session.SessionCounter
import com.obnenor.gandalf.session.SessionTracker
import com.obnenor.gandalf.utils.ClientIdProvider
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.extensions.getVersionName
import com.obnenor.gandalf.utils.extensions.loadStringFromFile
import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Parameters are the host application, the application name handed to the config model, the asset
 * file name of the bundled default campaigns context, and an optional user id that takes the place
 * of the generated client id.
 */
class Gandalf @JvmOverloads constructor(
    private val androidApp: Application,
    private val applicationName: String,
    private val defaultConfig: String,
    private val userId: String? = null
) {

    lateinit var authManager: AuthorizationManager
        private set
    private lateinit var analyticsTracker: AnalyticsTracker
    private lateinit var campaignsLoader: CampaignsLoader

    private lateinit var config: GandalfConfig
    private val generalStorage by lazy { GeneralStorage(androidApp, androidApp.getVersionName()) }
    /**
     * These delegates are lazy and refer to each other, so nothing is built until first use, which
     * happens inside init() after every property initializer has run, including sessionTracker
     * declared further down.
     */
    private val campaignsTracker by lazy { CampaignsTracker(sessionCounter, sessionTracker, generalStorage, CounterStorage(androidApp)) }
    private val campaignProvider by lazy { CampaignsProvider(androidApp, campaignsTracker, ltoCampaignManager, generalStorage) }
    private val campaignsStorage by lazy { CampaignsStorage(androidApp) }
    private val ltoCampaignManager by lazy { LtoCampaignManager(androidApp, sessionTracker, sessionCounter, campaignsTracker) }
    private val contentProvider = ContentProvider()
    private val sessionTracker = SessionTracker
    private val sessionCounter by lazy { SessionCounter(generalStorage, sessionTracker) }

    /**
     * Maps a native event name to the parameter names allowed for it, and is used to flag unknown
     * events in campaign().
     */
    private var nativeElements: Map<String, List<String>> = emptyMap()
    private var defaultProducts: List<DefaultProduct> = emptyList()
    private var packageAddedReceiver: BroadcastReceiver? = null
    private var isSetup = false

    var referrerId: String? = null
        set(value) {
            field = value
            generalStorage.referrerId = value
            campaignProvider.referrerId = value
        }

    /**
     * The getter reads the persisted value, so the backing field only matters inside the setter;
     * init() therefore builds its first NetworkClient for whatever environment was stored last
     * time.
     */
    var environment = Environment.PROD
        get() = generalStorage.environment
        set(value) {
            field = value
            // Setting the environment that is already stored does nothing, so no token reset or
            // reload happens.
            if (generalStorage.environment == value) return

            // All three network users get the same new client before the token is dropped, so the
            // next request authorizes against the new environment.
            val networkClient = NetworkClient(value)
            authManager.client = networkClient
            analyticsTracker.client = networkClient
            campaignsLoader.client = networkClient
            generalStorage.environment = value
            authManager.resetToken()
            // Before initialSetup() no load is started here; initialSetup() performs the first
            // load itself.
            if (isSetup) {
                update()
            }
        }

    var isLoggingEnabled = true
        set(value) {
            field = value
            Logger.isEnabled = value
        }

    /**
     * The setter stores the status as its string value, which the init block reads back with
     * fromValue, and passes it to the provider and the offer manager, which hold their own copies.
     */
    var authorizationStatus = AuthorizationStatus.UNKNOWN
        set(value) {
            field = value
            generalStorage.authorizationStatus = value.stringValue
            campaignProvider.authorizationStatus = value
            ltoCampaignManager.authorizationStatus = value
        }

    var subscriptionStatus = SubscriptionState.INACTIVE
        set(value) {
            field = value
            generalStorage.subscriptionState = value.stringValue
            campaignProvider.subscriptionStatus = value
            analyticsTracker.subscriptionStatus = value
            ltoCampaignManager.subscriptionStatus = value
        }

    /**
     * Private because it is only changed internally, by a purchase or by the consistency check at
     * start-up.
     */
    private var inAppStatus = InAppStatus.NEVER_PURCHASED
        set(value) {
            field = value
            generalStorage.inAppStatus = value.stringValue
            campaignProvider.inAppStatus = value
            analyticsTracker.inAppStatus = value
            ltoCampaignManager.inAppStatus = value
        }

    /**
     * Like environment, the getter reads storage, and an unchanged value returns early; a real
     * change updates the auth config, drops the token and calls update() even if initialSetup()
     * has not run.
     */
    var turnOffGeoIP = false
        get() = generalStorage.turnOffGeoIP
        set(value) {
            field = value
            if (generalStorage.turnOffGeoIP == value) return

            generalStorage.turnOffGeoIP = value
            authManager.config.turnOffGeoIP = value
            authManager.resetToken()
            update()
        }

    /**
     * init() must run first, because the status setters below use analyticsTracker, a lateinit
     * property that is only assigned in init(); the setters then push the persisted values into
     * every component.
     */
    init {
        init()
        subscriptionStatus = SubscriptionState.fromValue(generalStorage.subscriptionState)
        inAppStatus = InAppStatus.fromValue(generalStorage.inAppStatus)
        authorizationStatus = AuthorizationStatus.fromValue(generalStorage.authorizationStatus)
        referrerId = generalStorage.referrerId
        checkInAppStatusIsActual()
        observeSessionState()
    }

    /**
     * Writes the context on an IO thread so saving a freshly loaded context never blocks the
     * caller of the load callback.
     */
    private fun backupContext(campaignsContext: CampaignsContext) {
        Single.fromCallable {
            campaignsStorage.save(campaignsContext)
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe()
    }

    /**
     * Makes the status agree with recorded purchases, for example when purchased in-app products
     * exist but the stored status still says NEVER_PURCHASED.
     */
    private fun checkInAppStatusIsActual() {
        if (campaignsTracker.purchasedInAppProducts.isNotEmpty()
                && inAppStatus != InAppStatus.PURCHASED) {
            inAppStatus = InAppStatus.PURCHASED
        }
    }

    private fun checkIsEventValid(event: String, params: Set<String>?) {
        // Valid only if the event is known and either no params were given or every key is
        // allowed: with {"onboarding": ["step","source"]}, params {step} pass, while {step, x} or
        // an unknown event are reported and logged.
        val validElements = nativeElements.containsKey(event) && (params == null ||
                nativeElements.getValue(event).containsAll(params))
        if (!validElements) {
            analyticsTracker.trackInvalidNativeElement(event, params)
            Logger.logError("Invalid native element found event=$event params=$params")
        }
    }

    private fun init() {
        SessionTracker.init(androidApp)
        val application = com.obnenor.gandalf.model.config.Application(androidApp, generalStorage, applicationName)
        // An explicit userId always wins over the id produced by ClientIdProvider.
        val clientId = userId ?: ClientIdProvider(generalStorage).getClientId()

        // A user counts as organic when the first installed version equals the current version,
        // meaning no earlier version was installed.
        val isOrganic = application.firstInstalledVersion == application.version
        val user = User(clientId,isOrganic, generalStorage)
        val client = NetworkClient(environment)
        config = GandalfConfig(androidApp, application, user, turnOffGeoIP)
        authManager = AuthorizationManager(client, generalStorage, config, sessionCounter)

        // The cached context from the last successful load comes first and sets all slots
        // unconditionally.
        campaignsStorage.campaignsContext?.let {
            campaignProvider.limits = it.limits ?: Limits.empty()
            campaignProvider.campaigns = it.campaigns
            ltoCampaignManager.setSpots(it.spots)
            nativeElements = it.nativeElements
            defaultProducts = it.defaultProducts ?: emptyList()
            contentProvider.content = it.content
        }

        // Default campaigns always come from the bundled asset, while limits, spots, native
        // elements, products and content are taken from it only when the cache left them empty or
        // null.
        loadDefaultContext()?.let {
            campaignProvider.defaultCampaigns = it.campaigns ?: emptyList()
            if (campaignProvider.limits.isEmpty()) {
                campaignProvider.limits = it.limits ?: Limits.empty()
            }
            ltoCampaignManager.setDefaultContent(it.defaultContent ?: emptyList())
            if (ltoCampaignManager.getSpots().isEmpty()) {
                ltoCampaignManager.setSpots(it.spots)
            }
            if (nativeElements.isEmpty()) {
                nativeElements = it.nativeElements
            }
            if (defaultProducts.isEmpty()) {
                defaultProducts = it.defaultProducts ?: emptyList()
            }
            if (contentProvider.content == null) {
                contentProvider.content = it.content
            }
        }

        val storage = AnalyticsStorage(androidApp)
        analyticsTracker = AnalyticsTracker(client, authManager, storage)
        campaignsLoader = CampaignsLoader(client, authManager, sessionCounter, user)
        // On each load, campaigns, spots and content are replaced outright and default products
        // become empty when absent, but limits are replaced only when present and non-empty and
        // native elements only when non-empty, so a partial response keeps the older values.
        campaignsLoader.onCampaignsLoaded = { campaignsContext ->
            backupContext(campaignsContext)
            campaignProvider.campaigns = campaignsContext.campaigns
            campaignsContext.limits?.let {
                if (!it.isEmpty()) {
                    campaignProvider.limits = it
                }
            }
            ltoCampaignManager.setSpots(campaignsContext.spots)
            if (campaignsContext.nativeElements.isNotEmpty()) {
                nativeElements = campaignsContext.nativeElements
            }
            defaultProducts = campaignsContext.defaultProducts ?: emptyList()
            contentProvider.content = campaignsContext.content
        }
    }

    /**
     * Returns null when the asset cannot be read, and otherwise whatever Gson parses from the
     * JSON.
     */
    private fun loadDefaultContext(): CampaignsContext? {
        val config = androidApp.assets.loadStringFromFile(defaultConfig)
        return if (config != null) {
            Gson().parseJsonString(config, CampaignsContext::class.java)
        } else {
            null
        }
    }

    /**
     * distinctUntilChanged stops two starts in a row from registering a second receiver, and
     * handling on the main thread keeps register and unregister in one order.
     */
    private fun observeSessionState() {
        SessionTracker.observeSessionStateChange()
                .distinctUntilChanged()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { isActive ->
                    if (isActive) {
                        onSessionStart()
                    } else {
                        onSessionEnd()
                    }
                }
    }

    /**
     * Records on the user model which default campaign types have been served.
     */
    private fun onDefaultCampaignProvided(type: CampaignType) {
        config.user.addUsedDefaultCampaignType(type.rawValue)
    }

    private fun onSessionEnd() {
        unregisterReceiver()
    }

    private fun onSessionStart() {
        registerReceiver()
    }

    private fun registerReceiver() {
        // Package-added broadcasts carry a package: URI, so without the data scheme the filter
        // would match no such intent.
        val filter = IntentFilter(Intent.ACTION_PACKAGE_ADDED)
        filter.addDataScheme("package")
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                if (context != null && intent != null) {
                    // For a package: URI, the scheme-specific part is the package name of the
                    // newly installed app.
                    intent.data?.encodedSchemeSpecificPart?.let {
                        Logger.log("New package added: $it")
                        ltoCampaignManager.onNewPackageInstall(it)
                    }
                }
            }
        }
        androidApp.registerReceiver(receiver, filter)
        packageAddedReceiver = receiver
    }

    /**
     * Sets the status to PURCHASED, which goes through its setter to storage and to every status
     * listener, then records the product for campaign tracking and for offers.
     */
    private fun saveInAppPurchase(productId: String) {
        inAppStatus = InAppStatus.PURCHASED
        campaignsTracker.trackInAppPurchase(productId)
        ltoCampaignManager.onProductPurchase(productId)
    }

    /**
     * Does nothing if no campaign of this type was requested yet. The event is reported under the
     * child campaign named by childCampaignId, or under the parent when no child matches, and for
     * event kinds where shouldTrackChildCampaigns() holds, once more for every child.
     */
    private fun trackCampaign(event: AnalyticsTracker.CampaignEvent,
                              campaignType: CampaignType,
                              childCampaignId: String? = null,
                              data: Map<String, Any?>? = null) {
        campaignsTracker.getLastRequestedCampaign(campaignType)?.let { lastRequestedCampaign ->
            val child = lastRequestedCampaign.childCampaign(childCampaignId)
            trackCampaignEvent(lastRequestedCampaign, event, child?.name?:
            lastRequestedCampaign.campaign.name, data)
            if (event.shouldTrackChildCampaigns()) {
                trackChildCampaigns(lastRequestedCampaign, event, data)
            }
        }
    }

    /**
     * Resolves the stored impression for the campaign, its default flag, event and parameters, and
     * renames it so analytics reports the given campaign or child name.
     */
    private fun trackCampaignEvent(impression: CampaignImpression,
                                   event: AnalyticsTracker.CampaignEvent,
                                   campaignName: String,
                                   data: Map<String, Any?>? = null) {
        val campaignImpression = campaignsTracker.getLastImpression(impression.campaign, impression.isDefaultCampaign,
                impression.eventName, impression.parameters).updateWithName(campaignName)
        analyticsTracker.track(event, campaignImpression, data)
    }

    /**
     * Sends one copy of the event per child campaign, each under that child's name; no children
     * means nothing is sent.
     */
    private fun trackChildCampaigns(impression: CampaignImpression,
                                    event: AnalyticsTracker.CampaignEvent,
                                    data: Map<String, Any?>? = null) {
        impression.childCampaigns?.let {
            for(childCampaign in it) {
                trackCampaignEvent(impression, event, childCampaign.name, data)
            }
        }
    }

    /**
     * Android throws IllegalArgumentException for a receiver that is not registered; the reference
     * is cleared in both branches so a later session start registers a new one.
     */
    private fun unregisterReceiver() {
        packageAddedReceiver?.let {
            try {
                androidApp.unregisterReceiver(it)
                packageAddedReceiver = null
            } catch (e: IllegalArgumentException) {
                packageAddedReceiver = null
                Logger.logError("Error while unregister receiver", e)
            }
        }
    }

    /**
     * Returns the campaign chosen for the event, or null. Validation against the native elements
     * runs only when nothing was chosen, and a default campaign also marks its type as used on the
     * user.
     */
    @JvmOverloads
    fun campaign(event: String, params: Map<String, Any?>? = null): Campaign? {
        val impression = campaignProvider.provideCampaign(event, params)
        if (impression == null) {
            checkIsEventValid(event, params?.keys)
        }
        if (impression?.isDefaultCampaign == true) {
            onDefaultCampaignProvided(impression.campaign.type)
        }
        return impression?.campaign
    }

    fun completeOffer(campaignName: String) {
        ltoCampaignManager.completeLtoCampaign(campaignName)
    }

    /**
     * Either the userId passed to the constructor or the id produced by ClientIdProvider in
     * init().
     */
    val clientId: String
        get() = config.user.id

    @JvmOverloads
    fun getContentList(groupKey: String, contentKey: String, tags: List<String> = emptyList()): List<ContentItem> {
        return contentProvider.getContentList(groupKey, contentKey, tags)
    }

    fun getEarliestContent(groupKey: String, contentKey: String): ContentItem? {
        return contentProvider.getEarliestContent(groupKey, contentKey)
    }

    /**
     * Built from the default products whose type reports isInapp, so they change whenever a load
     * replaces defaultProducts.
     */
    val inappProducts: List<InAppProduct>
        get() = defaultProducts
                .filter { it.type.isInapp }
                .map { InAppProduct(it.productId, it.productContext, it.type) }

    /**
     * The last requested campaign of the same type is preferred over the one passed in; only when
     * none exists is the given campaign looked up as non-default with the given event.
     */
    fun getLastImpression(campaign: Campaign, event: String): Impression? {
        val lastCampaign = campaignsTracker.getLastRequestedCampaign(campaign.type)
        return if (lastCampaign != null) {
            campaignsTracker.getLastImpression(lastCampaign.campaign,
                    lastCampaign.isDefaultCampaign, lastCampaign.eventName, lastCampaign.parameters)
        } else {
            campaignsTracker.getLastImpression(campaign, false, event)
        }
    }

    @JvmOverloads
    fun getLastImpression(type: CampaignType, name: String, event: String,
                          parameters: Map<String, String>? = null): Impression? {
        return campaignsTracker.getLastImpression(type, name, false, event, parameters)
    }

    fun getLatestContent(groupKey: String, contentKey: String): ContentItem? {
        return contentProvider.getLatestContent(groupKey, contentKey)
    }

    val limitedOffers: List<LtoInfo>
        get() = ltoCampaignManager.activeOffers

    val limits: Limits
        get() = campaignProvider.limits

    /**
     * Keeps only products whose type is exactly SUBSCRIPTION.
     */
    val subscriptionProducts: List<Product>
        get() = defaultProducts
                .filter { it.type == ProductType.SUBSCRIPTION }
                .map { Product(it.productId, it.productContext) }

    /**
     * Checks the product id against every purchase recorded by the campaign tracker, both in-app
     * and subscription.
     */
    fun hasProcessedPurchase(product: String): Boolean = campaignsTracker.allPurchasedProducts.contains(product)

    /**
     * Runs once per instance: the first call starts a campaign load before the session counter,
     * session tracker and analytics start, and later calls return at once.
     */
    fun initialSetup() {
        if (isSetup) return

        isSetup = true
        update()
        sessionCounter.start()
        sessionTracker.start()
        analyticsTracker.setup()
    }

    /**
     * Both offer streams are delivered on the main thread so subscribers can touch UI directly.
     */
    fun observeCompleteOfferEvents(): Observable<LtoInfo> {
        return ltoCampaignManager.completeOfferSubject
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun observeLimitedOffers(): Observable<List<LtoInfo>> {
        return ltoCampaignManager.activeOffersSubject
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun trackAppLaunch() {
        analyticsTracker.trackAppLaunch()
    }

    /**
     * Counts the click in the campaign tracker before the analytics event, which is sent only if a
     * campaign of this type was requested.
     */
    fun trackClick(type: CampaignType) {
        campaignsTracker.trackClick(type)
        trackCampaign(AnalyticsTracker.CampaignEvent.CLICK, type)
    }

    @JvmOverloads
    fun trackCustomEvent(event: String, params: Map<String, Any?>? = null) {
        analyticsTracker.trackCustomSessionEvent(event, params)
    }

    /**
     * Reports against the campaign tracker's external impression rather than a requested campaign,
     * so no child campaigns are reported, then marks the product as purchased.
     */
    fun trackExternalInApp(productId: String, price: String, currency: String) {
        analyticsTracker.track(AnalyticsTracker.CampaignEvent.IN_APP, campaignsTracker.getExternalInAppImpression(),
                mapOf(ProductPurchaseEvent.PRODUCT_INFO to ProductInfo(productId, price, currency)))
        saveInAppPurchase(productId)
    }

    @JvmOverloads
    fun trackImpression(type: CampaignType, data: Map<String, Any?>? = null) {
        campaignsTracker.trackImpression(type)
        when(type) {
            // Ad types use the ad-unit variant of the event when data holds the AD_UNIT_ID key,
            // for example a banner with that key sends APPLOVIN_ADS_IMPRESSION, otherwise
            // ADS_IMPRESSION; every other type sends IMPRESSION.
            CampaignType.INTERSTITIAL, CampaignType.REWARDED_VIDEO, CampaignType.BANNER -> trackCampaign(
                    if (data?.containsKey(ImpressionDataParam.AD_UNIT_ID.key) == true) {
                        AnalyticsTracker.CampaignEvent.APPLOVIN_ADS_IMPRESSION
                    } else {
                        AnalyticsTracker.CampaignEvent.ADS_IMPRESSION
                    }, type, data = data)
            else -> trackCampaign(AnalyticsTracker.CampaignEvent.IMPRESSION, type, data = data)
        }
    }

    fun trackImpressionFail(type: CampaignType, reason: String) {
        trackCampaign(AnalyticsTracker.CampaignEvent.IMPRESSION_FAIL, type,
                data = mapOf(ImpressionFailEvent.FAIL_REASON to reason))
    }

    /**
     * The Double overloads pass price.toString(), so 4.99 is sent as "4.99".
     */
    fun trackInApp(productId: String, price: Double, currency: String) = trackInApp(productId, price.toString(), currency)

    /**
     * Credits the purchase to the in-app campaign type shown last, and to its child campaign
     * matching the product clicked on that campaign, before the status changes to PURCHASED.
     */
    fun trackInApp(productId: String, price: String, currency: String) {
        val type = campaignsTracker.lastPresentedInAppCampaignType
        trackCampaign(AnalyticsTracker.CampaignEvent.IN_APP, type, campaignsTracker.getClickedProductId(type),
                mapOf(ProductPurchaseEvent.PRODUCT_INFO to ProductInfo(productId, price, currency)))
        saveInAppPurchase(productId)
    }

    /**
     * The product id is also passed as the child campaign id, so a click on a product tied to a
     * child campaign is reported under that child's name.
     */
    fun trackPurchaseClick(type: CampaignType, productId: String) {
        campaignsTracker.trackProductClick(type, productId)
        trackCampaign(AnalyticsTracker.CampaignEvent.CLICK, type, productId)
    }

    @JvmOverloads
    fun trackSessionStart(params: Map<String, Any?>? = null) {
        analyticsTracker.trackSessionStart(params)
    }

    @JvmOverloads
    fun trackSessionStop(params: Map<String, Any?>? = null) {
        analyticsTracker.trackSessionStop(params)
    }

    fun trackSubscriptionActivation(isTrial: Boolean, productId: String, price: Double, currency: String) = trackSubscriptionActivation(isTrial, productId, price.toString(), currency)

    /**
     * Records the purchase with the campaign tracker and the offer manager before the analytics
     * event, which goes to the subscription campaign type shown last, with trial and paid
     * activations as separate events.
     */
    fun trackSubscriptionActivation(isTrial: Boolean, productId: String, price: String, currency: String) {
        val event = if (isTrial) AnalyticsTracker.CampaignEvent.TRIAL_ACTIVATION else AnalyticsTracker.CampaignEvent.PAID_SUBSCRIPTION_ACTIVATION
        val type = campaignsTracker.lastPresentedSubscriptionCampaignType
        campaignsTracker.trackSubscriptionPurchase(productId)
        ltoCampaignManager.onProductPurchase(productId)
        trackCampaign(event, type, productId, mapOf(ProductPurchaseEvent.PRODUCT_INFO to ProductInfo(productId, price, currency)))
    }

    /**
     * Requires init() to have assigned campaignsLoader; results arrive through the
     * onCampaignsLoaded callback set there.
     */
    fun update() {
        campaignsLoader.load()
    }
}
