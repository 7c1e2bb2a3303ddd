/*
 * Runs limited-time offers: decides whether a campaign may launch into a free spot, keeps the
 * active offers, and ends them on timeout, status change, purchase, package install or explicit
 * request. launchCampaign runs a chain of checks, then startLto records activation counters in
 * prefs, appends an LtoInfo to activeOffers, schedules its completion on a Handler, publishes the
 * list and saves it in the background. Most completion paths go through completeActiveOffersIf and
 * completeLto, which remove the offer, republish, persist, record a completion time and emit on
 * completeOfferSubject. On each session start restoreState reloads saved offers, completes those
 * that expired or no longer match, and reschedules the rest.
 */
package com.obnenor.gandalf.core.lto

import android.content.Context
import android.os.Handler
import androidx.core.os.HandlerCompat
import com.obnenor.gandalf.core.CampaignsTracker
import com.obnenor.gandalf.core.isRelevant
import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.DefaultContentItem
import com.obnenor.gandalf.model.LtoCampaign
import com.obnenor.gandalf.model.LtoInAppCampaign
import com.obnenor.gandalf.model.LtoInfo
import com.obnenor.gandalf.model.LtoPromoCampaign
import com.obnenor.gandalf.model.LtoSubscriptionCampaign
import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.Spot
import com.obnenor.gandalf.model.VersionLimit
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.PlayableCreative
import com.obnenor.gandalf.model.internal.isCorresponds
import com.obnenor.gandalf.session.SessionCounter
import com.obnenor.gandalf.session.SessionTracker
import com.obnenor.gandalf.session.isFirst
import com.obnenor.gandalf.utils.Logger
import com.obnenor.gandalf.utils.VersionNumber
import com.obnenor.gandalf.utils.extensions.getCurrentSystemTimeInSeconds
import com.obnenor.gandalf.utils.extensions.getVersionName
import com.obnenor.gandalf.utils.extensions.observeSessionStart
import com.obnenor.gandalf.utils.extensions.preloadImage
import com.obnenor.gandalf.utils.extensions.preloadWebPage
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.min

class LtoCampaignManager(
    private val context: Context,
    sessionTracker: SessionTracker,
    private val sessionCounter: SessionCounter,
    private val campaignsTracker: CampaignsTracker
) {
    /**
     * Setting any of the three status properties at once completes active offers whose campaign
     * requires a different status; offers with no such requirement stay, since their predicate
     * chain yields null, which is not equal to false.
     */
    var subscriptionStatus: SubscriptionState = SubscriptionState.INACTIVE
        set(value) {
            field = value
            completeActiveOffersIf(subsStatusCompletePredicate)
        }
    var inAppStatus: InAppStatus = InAppStatus.NEVER_PURCHASED
        set(value) {
            field = value
            completeActiveOffersIf(inAppStatusCompletePredicate)
        }
    var authorizationStatus: AuthorizationStatus = AuthorizationStatus.UNKNOWN
        set(value) {
            field = value
            completeActiveOffersIf(authStatusCompletePredicate)
        }

    /**
     * Emitted with the live activeOffers list itself, so a subscriber holding the last value also
     * sees later mutations; the BehaviorSubject replays that latest list to new subscribers.
     */
    val activeOffersSubject: Subject<List<LtoInfo>> = BehaviorSubject.create<List<LtoInfo>>()
    /**
     * Emits each completed offer once, only to subscribers present at that moment.
     */
    val completeOfferSubject: Subject<LtoInfo> = PublishSubject.create<LtoInfo>()

    /**
     * Copy-on-write, so the find, any and filter scans in this class iterate a snapshot and never
     * throw ConcurrentModificationException while another thread adds or removes.
     */
    val activeOffers: CopyOnWriteArrayList<LtoInfo> = CopyOnWriteArrayList()

    private val prefs = LtoPrefsStorage(context)
    private val storage = LtoCampaignsStorage(context)

    private var spots: List<String> = emptyList()
    private var defaultContent: List<DefaultContentItem> = emptyList()

    /**
     * The no-argument Handler binds to the creating thread's Looper, so scheduled completions run
     * on that thread.
     */
    private val completeHandler = Handler()

    /**
     * Each completion predicate returns true when the offer must end; comparing with false treats
     * a missing requirement as satisfied.
     */
    private val subsStatusCompletePredicate: (LtoInfo) -> Boolean = { ltoInfo ->
        ltoInfo.campaign?.info?.subscriptionStatus?.isCorresponded(subscriptionStatus) == false
    }

    private val inAppStatusCompletePredicate: (LtoInfo) -> Boolean = { ltoInfo ->
        ltoInfo.campaign?.info?.inAppStatus?.isCorresponded(inAppStatus) == false
    }

    private val authStatusCompletePredicate: (LtoInfo) -> Boolean = { ltoInfo ->
        ltoInfo.campaign?.info?.authorizationStatus?.isCorresponded(authorizationStatus) == false
    }

    /**
     * True only when the campaign has purchase limits and the tracker's purchased products no
     * longer meet them; no limits gives false.
     */
    private val purchaseCompletePredicate: (LtoInfo) -> Boolean = { ltoInfo ->
        ltoInfo.campaign?.info?.purchaseLimits?.let { limits ->
            !limits.isCorresponds(campaignsTracker.allPurchasedProducts)
        } ?: false
    }

    /**
     * Used only to format period bounds in the launch log message.
     */
    private val dateFormatter = SimpleDateFormat("yyyy.MM.dd-HH:mm:ss", Locale.getDefault())

    init {
        sessionTracker.observeSessionStart {
            restoreState()
            // On the first session of a new app version, offers whose app version limit excludes
            // that version are ended.
            if (sessionCounter.versionSpecificCounter.isFirst()) {
                completeActiveOffersIf { ltoInfo ->
                    ltoInfo.campaign?.ltoContext?.appVersionLimit?.let { limit ->
                        !limit.isConform(getAppVersion())
                    } ?: false
                }
            }
        }
    }

    /**
     * Returns the campaign of the offer occupying the given spot, or null when the spot is free.
     */
    fun findActiveCampaignBySpot(spot: String): Campaign? =
        activeOffers.find { it.spot == spot }?.campaign as Campaign?

    fun getSpots() = spots

    fun getDefaultContent() = defaultContent

    fun isCampaignActive(campaignName: String): Boolean =
        activeOffers.any { it.campaignName == campaignName }

    /**
     * False when the campaign is not active, since a null spot never equals the given one.
     */
    fun isSuitableBySpot(campaignName: String, spot: String): Boolean =
        activeOffers.find { it.campaignName == campaignName }?.spot == spot

    fun completeLtoCampaign(campaign: String) = completeActiveOffersIf { it.campaignName == campaign }

    /**
     * Checks run in order and the first failure only logs and returns false; e.g. a campaign with
     * a free spot but an active offer of the same tag stops at the second check and touches no
     * prefs.
     */
    fun launchCampaign(campaign: LtoCampaign): Boolean {
        Logger.log("LTO launch check.")
        val spot = findSpot(campaign)

        when {
            spot == null -> Logger.log("LTO launch canceled: no available spots.")
            hasSameActiveOffer(campaign.ltoContext.tag.name) -> Logger.log("LTO launch canceled: has active offer same type:${campaign.ltoContext.tag.name}")
            !getHasSuitableLaunchTime(campaign) -> Logger.log("LTO launch canceled: invalid lto launch time.")
            !isConformLimits(campaign) -> Logger.log("LTO launch canceled: on activation limit.")
            !isConformAppVersionLimits(campaign, getAppVersion()) -> Logger.log("LTO launch canceled: on app version limits. current=${getAppVersion()}")
            !isActivationIntervalExpired(campaign) -> Logger.log("LTO launch canceled: on activation interval.")
            !isConformActivationPeriod(campaign) -> {
                // The !! cannot fail here: isConformActivationPeriod returns true when periodLimit
                // is null, so this branch is reached only with a limit.
                Logger.log("LTO launch canceled: outside activation period. (${dateFormatter.format(campaign.ltoContext.periodLimit!!.startTimeMillis)} - ${dateFormatter.format(campaign.ltoContext.periodLimit!!.endTimeMillis)})")
            }
            !isConformActivationsPerPeriodLimit(campaign) -> Logger.log("LTO launch canceled: on activations limit per period.")
            else -> {
                // Must run before startLto, which overwrites the last activation time with now; in
                // the reverse order the previous time would never predate the period start and the
                // per-period counter would not reset.
                checkActivationPeriod(campaign)
                startLto(campaign, spot)
                return true
            }
        }

        return false
    }

    /**
     * Ends promo offers whose destination app is the one just installed.
     */
    fun onNewPackageInstall(packageName: String) {
        completeActiveOffersIf { ltoInfo ->
            val destination = (ltoInfo.campaign as? LtoPromoCampaign)?.destination
            destination is PromoApp && destination.packageName == packageName
        }
    }

    /**
     * Parsed as purchase limits broken OR (stop flag, defaulting to true when absent, AND the
     * campaign sells productId); a campaign without products never matches the second part.
     */
    fun onProductPurchase(productId: String) {
        completeActiveOffersIf { ltoInfo ->
            purchaseCompletePredicate(ltoInfo) ||
                (ltoInfo.campaign?.ltoContext?.stopOnProductPurchase ?: true) &&
                ltoInfo.campaign?.getProducts()?.contains(productId) ?: false
        }
    }

    fun setDefaultContent(defaultContent: List<DefaultContentItem>) {
        this.defaultContent = defaultContent
    }

    fun setSpots(spots: List<String>) {
        this.spots = spots
    }

    /**
     * Preloads the creative (image or playable page) of a lto campaign.
     */
    fun cacheLtoCreative(campaign: LtoCampaign) {
        // Image creatives preload only the portrait image; other creative types and campaigns
        // without a creative do nothing.
        when(val creative = campaign.getCreative()) {
            is ImageCreative -> context.preloadImage(creative.portrait)
            is PlayableCreative -> context.preloadWebPage(creative.url)
            else -> {}
        }
    }

    private fun findSpot(campaign: LtoCampaign): Spot? {
        // Free spots are configured spots minus occupied ones; the campaign's own spot order
        // decides the choice, e.g. configured [a,b,c], a occupied, campaign spots [a,c] gives c. A
        // spot missing from the configured list is never chosen.
        val freeSpots = spots - activeOffers.map { it.spot }
        return campaign.ltoContext.spots.find { freeSpots.contains(it.name) }
    }

    /**
     * Allows at most one active offer per tag name.
     */
    private fun hasSameActiveOffer(tag: String): Boolean = activeOffers.any {
        it.campaign?.ltoContext?.tag?.name == tag
    }

    /**
     * Bounds are in seconds and exclusive; each missing bound passes. With start 100 and now 100
     * the launch is refused.
     */
    private fun getHasSuitableLaunchTime(campaign: LtoCampaign): Boolean {
        val now = getCurrentSystemTimeInSeconds()
        val hasSuitableStart: Boolean = campaign.ltoContext.startTimeLimitSec?.let {
            now > it
        } ?: true
        val hasSuitableEnd: Boolean = campaign.ltoContext.endTimeLimitSec?.let {
            now < it
        } ?: true
        val hasSuitableForceStop: Boolean = campaign.ltoContext.forcedFinishTimeSec?.let {
            now < it
        } ?: true

        return hasSuitableStart && hasSuitableEnd && hasSuitableForceStop
    }

    private fun LtoCampaign.getProducts(): List<String> = when(this) {
        is LtoInAppCampaign -> products.map { it.productId }
        is LtoSubscriptionCampaign -> products.map { it.productId }
        else -> emptyList()
    }

    private fun isConformLimits(campaign: LtoCampaign): Boolean =
        campaign.ltoContext.activationLimit?.let {
            // Lifetime activation count for this offer name; e.g. limit 3 and counter 3 refuses.
            val counter = prefs.getActivationCounter(campaign.offerName)
            counter < it
        } ?: true

    private fun isActivationIntervalExpired(
        campaign: LtoCampaign
    ): Boolean {
        // Difference in milliseconds since the last recorded completion must exceed
        // activationDelay, so the delay is read as milliseconds.
        val now = System.currentTimeMillis()
        val lastActivation = prefs.getLastCompletionTime(campaign.offerName)

        return now - lastActivation > campaign.ltoContext.activationDelay
    }

    private fun isConformAppVersionLimits(campaign: LtoCampaign, version: VersionNumber): Boolean =
        campaign.ltoContext.appVersionLimit?.run {
            isConform(version)
        } ?: true

    /**
     * Either bound may be absent, and an absent bound passes.
     */
    private fun VersionLimit.isConform(currentVersion: VersionNumber): Boolean {
        val isConformFrom: Boolean = versionFrom?.let {
            currentVersion.isAtLeast(it)
        } ?: true
        val isConformTo: Boolean = versionTo?.let {
            currentVersion.isNotMore(it)
        } ?: true

        return isConformFrom && isConformTo
    }

    private fun isConformActivationsPerPeriodLimit(campaign: LtoCampaign): Boolean {
        val activationLimit = campaign.ltoContext.periodLimit?.activationLimit ?: return true
        val previousActivationTime = prefs.getLastActivationTime(campaign.offerName)

        // A last activation before the period start means the stored per-period counter belongs to
        // an earlier period, so it is not checked.
        if (previousActivationTime < campaign.ltoContext.periodLimit!!.startTimeMillis) {
            return true
        } else {
            return prefs.getActivationPerPeriodCounter(campaign.offerName) < activationLimit
        }
    }

    private fun isConformActivationPeriod(campaign: LtoCampaign): Boolean {
        val periodLimit = campaign.ltoContext.periodLimit ?: return true
        val current = System.currentTimeMillis()

        // Both ends are exclusive, in milliseconds.
        return current > periodLimit.startTimeMillis && current < periodLimit.endTimeMillis
    }

    private fun checkActivationPeriod(campaign: LtoCampaign) {
        val periodLimit = campaign.ltoContext.periodLimit
        if (periodLimit != null) {
            val previousActivationTime = prefs.getLastActivationTime(campaign.offerName)
            // Zero skips the reset; e.g. period start T and previous activation T-1000 resets the
            // counter so this period counts from scratch.
            if (previousActivationTime > 0 && previousActivationTime < periodLimit.startTimeMillis) {
                prefs.resetActivationPerPeriodCounter(campaign.offerName)
            }
        }
    }

    /**
     * Completes active LTO if passed predicate returns true.
     */
    private fun completeActiveOffersIf(predicate: (LtoInfo) -> Boolean) {
        // filter copies the matches first, so removals in completeLto cannot disturb the
        // iteration.
        activeOffers.filter { predicate(it) }.forEach {
            completeLto(it)
        }
    }

    private fun completeLto(offer: LtoInfo) {
        // Removes every entry with that campaign name; when nothing is left to remove, for example
        // a timer firing after an explicit completion, the call does nothing further.
        if (activeOffers.removeAll { it.campaignName == offer.campaignName }) {
            Logger.log("LTO completed: ${offer.campaignName}")

            activeOffersSubject.onNext(this.activeOffers)
            backupState(this.activeOffers)
            onOfferCompleted(offer)
        }
    }

    private fun backupState(states: List<LtoInfo>) {
        // Writes to storage on the io scheduler without waiting for the result; the caller goes on
        // at once.
        Single.fromCallable { storage.save(states) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe()
    }

    /**
     * End time is the earlier of start plus duration and the forced finish (seconds times 1000),
     * then clamped to the period end when forceStop is set. E.g. start 1,000,000 ms, duration
     * 600,000, forced finish 1,300 s gives 1,300,000; a forceStop period ending at 1,200,000 gives
     * 1,200,000.
     */
    private fun calculateOfferEndTime(campaign: LtoCampaign, startTime: Long) =
        min(
            startTime + campaign.ltoContext.duration,
            campaign.ltoContext.forcedFinishTimeSec?.let { it * 1000 } ?: Long.MAX_VALUE
        ).run {
            if (campaign.ltoContext.periodLimit != null && campaign.ltoContext.periodLimit!!.forceStop) {
                min(this, campaign.ltoContext.periodLimit!!.endTimeMillis)
            } else {
                this
            }
        }

    private fun onOfferCompleted(offer: LtoInfo) {
        // Capped at the offer's end, so an offer found expired on resume records its real end
        // rather than the resume time; this value feeds isActivationIntervalExpired.
        val completionTime = min(System.currentTimeMillis(), offer.endTimeMillis)
        prefs.setLastCompletionTime(offer.campaignName, completionTime)

        completeOfferSubject.onNext(offer)
    }

    private fun restoreState() {
        val previousOffers = storage.getActiveOffers()
        // Categorize offers into those that are still relevant for being active and those that needs
        // to be finished immediately as in did not survive while the app was inactive
        val timeCompletePredicate: (LtoInfo) -> Boolean = { it.endTimeMillis < System.currentTimeMillis() }
        val isRelevantPredicate: (LtoInfo) -> Boolean = {
            (it.campaign as? Campaign)?.isRelevant(context) == false
        }
        val pred = listOf(
            timeCompletePredicate,
            subsStatusCompletePredicate,
            inAppStatusCompletePredicate,
            authStatusCompletePredicate,
            purchaseCompletePredicate,
            isRelevantPredicate
        )
        // An offer is completed on resume when any one of the six predicates holds.
        val completedOnResume = previousOffers.filter { pred.any { p -> p(it) } }
        val offersToSchedule = previousOffers - completedOnResume
        activeOffers.clear()
        // Replaces the list wholesale, since saved storage is the source of the restored state.
        activeOffers.addAll(offersToSchedule)
        activeOffersSubject.onNext(this.activeOffers)
        // Pending Handler callbacks do not outlive the process, so each surviving offer is
        // rescheduled.
        activeOffers.forEach { scheduleCompletion(it) }
        // These offers never re-entered activeOffers, so they bypass completeLto but still get a
        // completion time and a completeOfferSubject emission; the save then drops them from
        // storage.
        if (completedOnResume.isNotEmpty()) {
            completedOnResume.forEach { onOfferCompleted(it) }
            backupState(activeOffers)
        }
    }

    private fun scheduleCompletion(offerInfo: LtoInfo) {
        // The interned campaign name is the callback token (tokens match by identity), so at most one
        // pending completion exists per campaign; rescheduling replaces the earlier callback.
        completeHandler.removeCallbacksAndMessages(offerInfo.campaignName.intern())

        // Becomes negative when the end has already passed, and the Handler then runs the callback
        // without delay.
        val timelimit = offerInfo.endTimeMillis - System.currentTimeMillis()
        HandlerCompat.postDelayed(completeHandler, { completeLto(offerInfo) }, offerInfo.campaignName.intern(), timelimit)
    }

    private fun getAppVersion(): VersionNumber {
        // Parsed from the package version name on each call.
        return VersionNumber(context.getVersionName())
    }

    private fun startLto(campaign: LtoCampaign, spot: Spot) {
        val now = System.currentTimeMillis()
        // Counters and last activation time are written before the offer is added, so they reflect
        // this launch even if later steps fail.
        prefs.incrementActivationCounter(campaign.offerName)
        prefs.setLastActivationTime(campaign.offerName, now)
        // Default image is matched by spot name and is null when no item has that name.
        val defaultCreative = defaultContent.find { it.name == spot.name }?.filename

        activeOffers.add(
            LtoInfo(
                campaignName = campaign.offerName,
                spot = spot.name,
                defaultSpotImage = defaultCreative,
                startTimeMillis = now,
                campaign = campaign,
                offerEndTime = calculateOfferEndTime(campaign, now)
            )
        )

        // last() is the entry just added, which is the instance that the completion callback and
        // later publishing use.
        val info = activeOffers.last()

        scheduleCompletion(info)

        activeOffersSubject.onNext(this.activeOffers)
        backupState(activeOffers)
    }

    /**
     * Campaign types other than these three have no creative, so cacheLtoCreative skips them.
     */
    private fun LtoCampaign.getCreative(): Creative? = when(this) {
        is LtoPromoCampaign -> creative
        is LtoInAppCampaign -> creative
        is LtoSubscriptionCampaign -> creative
        else -> null
    }
}
