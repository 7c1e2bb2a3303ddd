package com.obnenor.gandalf.plugin.model

import com.obnenor.gandalf.model.Limits

/**
 * Missing fields fall back to GDFLimits.empty values: 0.0 intervals and Int.MAX_VALUE per-session
 * counts.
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
