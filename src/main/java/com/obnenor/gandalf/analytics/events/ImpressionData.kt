/*
 * Holds the fields of one ad impression, filled from a loosely typed map. createFromMap turns the
 * map into JSON and parses it back with Gson. The snake_case keys named by SerializedName fill the
 * matching properties, and precision keeps its own field name.
 */
package com.obnenor.gandalf.analytics.events

import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

data class ImpressionData(
    @SerializedName("id") val id: String?,
    @SerializedName("adgroup_id") val adGroupId: String?,
    @SerializedName("adgroup_name") val adGroupName: String?,
    @SerializedName("adgroup_priority") val adGroupPriority: Int?,
    @SerializedName("adgroup_type") val adGroupType: String?,
    @SerializedName("adunit_format") val adUnitFormat: String?,
    @SerializedName("adunit_id") val adUnitId: String?,
    @SerializedName("adunit_name") val adUnitName: String?,
    @SerializedName("country") val country: String?,
    @SerializedName("currency") val currency: String?,
    @SerializedName("network_name") val networkName: String?,
    @SerializedName("network_placement_id") val networkPlacementId: String?,
    val precision: String?,
    @SerializedName("publisher_revenue") val publisherRevenue: Float?,
) {
    companion object {
        fun createFromMap(map: Map<String, Any?>): ImpressionData? {
            val gson = Gson()
            // The JSON round trip lets Gson do both the key mapping and the number conversion. For
            // example, {"publisher_revenue": 0.5, "country": "US"} gives publisherRevenue 0.5 and
            // country "US".
            val jsonString = gson.toJson(map)
            return gson.parseJsonString(jsonString, ImpressionData::class.java)
        }
    }
}
