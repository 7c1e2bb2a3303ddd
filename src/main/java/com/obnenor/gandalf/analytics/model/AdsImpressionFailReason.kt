/*
 * Lists the reasons an ad impression can fail, each paired with a readable label held in value.
 */
package com.obnenor.gandalf.analytics.model

internal enum class AdsImpressionFailReason(val value: String) {
    NO_ADS("No Ads"),
    NO_INTERNET("No Internet"),
    TIMEOUT("Timeout"),
    INTERRUPTED("Interrupted"),
    OTHER_AD_SHOWN("Other screen shown"),
    UNKNOWN("Unknown")
}
