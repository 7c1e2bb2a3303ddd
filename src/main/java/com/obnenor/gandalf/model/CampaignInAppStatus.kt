/*
 * Maps the in-app target a campaign reads from JSON onto the player's InAppStatus; isCorresponded
 * tells whether the campaign suits the current status.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.config.InAppStatus
import com.obnenor.gandalf.model.config.PARAM_NEVER_PURCHASED
import com.obnenor.gandalf.model.config.PARAM_PURCHASED
import com.google.gson.annotations.SerializedName

/**
 * In-app purchase status a campaign targets; UNSUPPORTED (no target) corresponds to every status.
 */
enum class CampaignInAppStatus {
    @SerializedName(PARAM_PURCHASED)
    PURCHASED,

    @SerializedName(PARAM_NEVER_PURCHASED)
    NEVER_PURCHASED,

    UNSUPPORTED;

    /**
     * PURCHASED and NEVER_PURCHASED pass only on the equal InAppStatus, unlike the authorization
     * target, whose UNAUTHORIZED accepts every status but AUTHORIZED.
     */
    fun isCorresponded(status: InAppStatus): Boolean = when (this) {
        PURCHASED -> status == InAppStatus.PURCHASED
        NEVER_PURCHASED -> status == InAppStatus.NEVER_PURCHASED
        UNSUPPORTED -> true
    }
}
