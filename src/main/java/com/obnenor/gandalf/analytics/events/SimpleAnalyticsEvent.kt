/*
 * Carries subscription and in-app status strings with a timestamp in seconds, set when the object
 * is built unless passed; Gson writes fields under the annotated names.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.getCurrentSystemTimeInSeconds
import com.google.gson.annotations.SerializedName

data class SimpleAnalyticsEvent(
    @SerializedName("subscriptionStatus") val subscriptionStatus: String,
    @SerializedName("inAppStatus") val inAppStatus: String,
    @SerializedName("timestamp") val timestamp: Long = getCurrentSystemTimeInSeconds()
)
