/*
 * Holds per-session ad pacing limits and builds them from the core Limits model. Missing values
 * default to 0.0 for the intervals and Int.MAX_VALUE for the counts.
 */
package com.obnenor.gandalf.plugin.model

import com.obnenor.gandalf.model.Limits

data class GDFLimits(
    val globalInterval: Double,
    val sessionsInterval: Double,
    val interstitialInterval: Double,
    val rewardInterstitialInterval: Double,
    val interstitialPerSession: Int,
    val impressionPerSession: Int,
) {

    companion object {
        /**
         * Because this is a getter, each access builds a new instance, equal to mapping a Limits
         * whose fields are all null.
         */
        val empty: GDFLimits
            get() = GDFLimits(
                0.0,
                0.0,
                0.0,
                0.0,
                Int.MAX_VALUE,
                Int.MAX_VALUE,
            )
    }
}

/**
 * The arguments are positional, so their order must match the constructor;
 * rewardedInterstitialInterval fills rewardInterstitialInterval.
 */
val Limits.mapToGDFLimits: GDFLimits
    get() = GDFLimits(
        globalInterval ?: 0.0,
        sessionsInterval ?: 0.0,
        interstitialInterval ?: 0.0,
        rewardedInterstitialInterval ?: 0.0,
        interstitialsPerSession ?: Int.MAX_VALUE,
        impressionsPerSession ?: Int.MAX_VALUE,
    )
