package com.obnenor.gandalf.plugin.model

data class GDFLimits(
    val globalInterval: Double,
    val sessionsInterval: Double,
    val interstitialInterval: Double,
    val rewardInterstitialInterval: Double,
    val interstitialPerSession: Int,
    val impressionPerSession: Int,
) {

    /**
     * Zero intervals and Int.MAX_VALUE counts mean no limit, matching the defaults used when
     * mapping missing Limits fields.
     */
    companion object {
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
