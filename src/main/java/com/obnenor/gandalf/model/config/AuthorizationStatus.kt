/*
 * Parses authorization strings case-insensitively; any string matching no stringValue becomes
 * UNKNOWN, just as "unknown" does.
 */
package com.obnenor.gandalf.model.config

enum class AuthorizationStatus(val stringValue: String){
    AUTHORIZED(AUTHORIZED_VALUE),
    UNAUTHORIZED(UNAUTHORIZED_VALUE),
    UNKNOWN("unknown")
    ;

    companion object {
        fun fromValue(value: String): AuthorizationStatus {
            return values().firstOrNull{it.stringValue.equals(value, true)} ?: UNKNOWN
        }
    }
}

const val AUTHORIZED_VALUE = "authorized"
const val UNAUTHORIZED_VALUE = "unauthorized"
