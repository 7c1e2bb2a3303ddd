/*
 * Maps subscription strings to five states, matching case-insensitively, and defaults to INACTIVE.
 * The isActive flag groups the trial and paid states that are not cancelled.
 */
package com.obnenor.gandalf.model.config

enum class SubscriptionState(val stringValue: String){
    INACTIVE(PARAM_INACTIVE),
    ACTIVE_TRIAL(PARAM_ACTIVE_TRIAL),
    ACTIVE_PAID(PARAM_ACTIVE_PAID),
    EXPIRED_TRIAL(PARAM_EXPIRED_TRIAL),
    EXPIRED_PAID(PARAM_EXPIRED_PAID)
    ;

    /**
     * True for exactly two states; the expired ones count as inactive.
     */
    val isActive
        get() = this == ACTIVE_TRIAL || this == ACTIVE_PAID

    companion object {
        fun fromValue(value: String): SubscriptionState {
            // Both "free" and any unmatched string give INACTIVE.
            return values().firstOrNull{it.stringValue.equals(value, true)} ?: INACTIVE
        }
    }
}

const val PARAM_INACTIVE = "free"
const val PARAM_ACTIVE_TRIAL = "trial"
const val PARAM_ACTIVE_PAID = "paid"
const val PARAM_EXPIRED_TRIAL = "trial_cancelled"
const val PARAM_EXPIRED_PAID = "paid_cancelled"
