package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.config.SubscriptionState
import com.google.gson.annotations.SerializedName

/**
 * Subscription status a campaign targets; UNSUPPORTED (no target) corresponds to every state.
 */
enum class CampaignSubscriptionStatus {
    @SerializedName("active")
    ACTIVE,

    @SerializedName("inactive")
    INACTIVE,

    UNSUPPORTED;

    fun isCorresponded(state: SubscriptionState): Boolean = when (this) {
        // Goes by isActive, so any active SubscriptionState matches, not one specific value.
        ACTIVE -> state.isActive
        INACTIVE -> !state.isActive
        UNSUPPORTED -> true
    }
}
