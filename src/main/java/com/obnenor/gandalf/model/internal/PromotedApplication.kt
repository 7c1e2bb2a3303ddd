/*
 * Gson maps the JSON keys bundle_id and store_link onto these two nullable String fields.
 */
package com.obnenor.gandalf.model.internal

import com.google.gson.annotations.SerializedName

internal data class PromotedApplication(
    @SerializedName("bundle_id")
    val bundleId: String? = null,
    @SerializedName("store_link")
    val storeLink: String? = null
)
