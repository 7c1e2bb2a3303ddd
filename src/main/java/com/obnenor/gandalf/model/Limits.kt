/*
 * Gson-mapped pacing settings: optional interval values and per-session caps, plus a list of
 * required campaign types that defaults to empty.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class Limits {

    @SerializedName("global_interval")
    var globalInterval: Double? = null

    @SerializedName("impression_per_session_limit")
    var impressionsPerSession: Int? = null

    @SerializedName("interstitial_interval")
    var interstitialInterval: Double? = null

    @SerializedName("interstitials_per_session_limit")
    var interstitialsPerSession: Int? = null

    @SerializedName("rv_interstitial_interval")
    var rewardedInterstitialInterval: Double? = null

    @SerializedName("sessions_interval")
    var sessionsInterval: Double? = null

    @SerializedName("required_campaign_types")
    var requiredCampaignTypes: List<String> = emptyList()

    /**
     * Only the six numeric fields are checked, so an instance whose sole setting is
     * requiredCampaignTypes still reports as empty.
     */
    internal fun isEmpty(): Boolean {
        return globalInterval == null && sessionsInterval == null && interstitialInterval == null && rewardedInterstitialInterval == null && impressionsPerSession == null && interstitialsPerSession == null
    }

    companion object {
        /**
         * A fresh instance has every numeric field null, so isEmpty() returns true for it.
         */
        fun empty() = Limits()
    }
}
