/*
 * Opens a promoted app's store page through the AppsFlyer cross-promotion helper with tracking
 * parameters. The public overload flattens an optional Impression into a string map using
 * mapRepresentation, adds the client id as af_sub1, and passes everything to the private overload.
 */
package com.obnenor.gandalf.crosspromo

import android.content.Context

import com.obnenor.gandalf.model.Impression
import com.appsflyer.share.CrossPromotionHelper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object CrossPromoHandler {

    private fun trackAndOpenStore(context: Context, packageName: String, campaignId: String, params: Map<String, String>) {
        CrossPromotionHelper.trackAndOpenStore(context, packageName, campaignId, params)
    }

    fun trackAndOpenStore(context: Context, packageName: String, campaignName: String, clientId: String, impression: Impression? = null) {
        val params = impression?.mapRepresentation?.toMutableMap() ?: mutableMapOf()
        // This is written after the impression fields are copied, so clientId replaces any af_sub1
        // value that the impression produced.
        params["af_sub1"] = clientId
        trackAndOpenStore(context, packageName, campaignName, params)
    }
}

// region Dict
val Impression.mapRepresentation: Map<String, String>
    get() {
        val gson = Gson()
        val type = object : TypeToken<Map<String, Any>>() {}.type
        @Suppress("UNCHECKED_CAST")
        val map = gson.fromJson<Any>(gson.toJson(this), type) as Map<String, Any>
        // Values are turned into strings with a template. Gson reads JSON numbers back as Double,
        // so a field holding 5 becomes "5.0".
        return map.map { it.key to "${it.value}" }.toMap()
    }
// endregion
