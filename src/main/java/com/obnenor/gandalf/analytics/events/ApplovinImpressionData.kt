/*
 * Turns an untyped map into an impression record by converting the map to JSON with Gson and
 * parsing that JSON back into this class.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ApplovinImpressionData(
    @SerializedName("adUnitId")
    val adUnitId: String?,
    @SerializedName("networkName")
    val networkName: String?
) {
    companion object {
        fun createFromMap(map: Map<String, Any?>): ApplovinImpressionData? {
            val gson = Gson()
            // Only map keys that equal the serialized names adUnitId and networkName can fill the
            // fields after the round trip.
            val jsonString = gson.toJson(map)

            return gson.parseJsonString(jsonString, ApplovinImpressionData::class.java)
        }
    }
}
