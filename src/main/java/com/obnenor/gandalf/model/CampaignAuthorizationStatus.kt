package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.config.AUTHORIZED_VALUE
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.UNAUTHORIZED_VALUE
import com.google.gson.annotations.SerializedName

/**
 * Social authorization status a campaign targets; UNSUPPORTED (no target) corresponds to every
 * status, UNAUTHORIZED to every status but AUTHORIZED.
 */
enum class CampaignAuthorizationStatus {
    @SerializedName(AUTHORIZED_VALUE)
    AUTHORIZED,

    @SerializedName(UNAUTHORIZED_VALUE)
    UNAUTHORIZED,

    UNSUPPORTED;

    fun isCorresponded(status: AuthorizationStatus): Boolean = when (this) {
        AUTHORIZED -> status == AuthorizationStatus.AUTHORIZED
        // UNAUTHORIZED also matches UNKNOWN, so players whose status is not yet known get these
        // campaigns.
        UNAUTHORIZED -> status != AuthorizationStatus.AUTHORIZED
        UNSUPPORTED -> true
    }
}
