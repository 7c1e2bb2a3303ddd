/*
 * Parses purchase strings case-insensitively. Unmatched input defaults to NEVER_PURCHASED, the
 * same result as "free".
 */
package com.obnenor.gandalf.model.config

enum class InAppStatus(val stringValue: String){
    NEVER_PURCHASED(PARAM_NEVER_PURCHASED),
    PURCHASED(PARAM_PURCHASED)
    ;

    companion object {
        fun fromValue(value: String): InAppStatus {
            return values().firstOrNull{it.stringValue.equals(value, true)} ?: NEVER_PURCHASED
        }
    }
}

const val PARAM_NEVER_PURCHASED = "free"
const val PARAM_PURCHASED = "paying"
