package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.ActivationPeriod
import com.obnenor.gandalf.utils.extensions.getTimeZoneOffsetInSeconds

/**
 * Settings of a limited-time offer, built by CampaignModel.ltoContext. Durations and delays are in
 * milliseconds, time limits in epoch seconds; a LOCAL timezone reads the limits as local
 * wall-clock time, so they are shifted by the time zone offset.
 */
class LtoContext internal constructor(
    internal val triggers: List<Trigger>,
    internal val spots: List<Spot>,
    ltoTag: LtoTag,
    ltoBadgeInfo: BadgeCreativeInfo?,
    val duration: Long,
    startsAt: Long?,
    endsAt: Long?,
    delay: Long,
    val activationLimit: Int?,
    internal val appVersionLimit: VersionLimit?,
    finishAt: Long?,
    timezone: Timezone?,
    activationPeriod: ActivationPeriod?,
    stopOfferOnPurchase: Boolean
) {
    val tag: LtoTag = ltoTag
    internal val badge: BadgeCreativeInfo? = ltoBadgeInfo
    /**
     * Example: LOCAL, startsAt 36000 and an offset of 3600 give 32400.
     */
    val startTimeLimitSec: Long? = startsAt?.let { toUtc(it, timezone) }
    val endTimeLimitSec: Long? = endsAt?.let { toUtc(it, timezone) }
    val forcedFinishTimeSec: Long? = finishAt?.let { toUtc(it, timezone) }
    val activationDelay: Long = delay
    val periodLimit: ActivationPeriod? = activationPeriod
    val stopOnProductPurchase: Boolean = stopOfferOnPurchase

    private fun toUtc(seconds: Long, timezone: Timezone?) =
        if (timezone == Timezone.LOCAL) seconds - getTimeZoneOffsetInSeconds() else seconds
}
