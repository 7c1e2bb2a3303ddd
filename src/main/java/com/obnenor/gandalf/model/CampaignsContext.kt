/*
 * Holds a Gson-parsed campaigns payload and derives views from it: campaigns, native element
 * parameter names and spot names.
 */
package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

class CampaignsContext {

    @SerializedName("campaigns")
    internal var campaignModels: List<CampaignModel>? = null

    @SerializedName("product_ids")
    var defaultProducts: List<DefaultProduct>? = null

    @SerializedName("native_elements")
    var elementModels: List<NativeElement>? = null

    @SerializedName("content")
    var content: Map<String, List<ContentItem>> = emptyMap()

    @SerializedName("limits")
    var limits: Limits? = null

    @SerializedName("default_content")
    var defaultContent: List<DefaultContentItem>? = null

    /**
     * Recomputed through Campaign.createFromModel on every read; null when no campaigns were
     * parsed.
     */
    val campaigns get() = campaignModels?.map { Campaign.createFromModel(it) }

    val nativeElements: Map<String, List<String>>
        get() = elementModels?.associate { it.name to (it.params?.map{ it.name } ?: emptyList()) } ?: emptyMap()

    val spots: List<String>
        get() = elementModels?.filter { it.type == "spot" }?.map { it.name } ?: emptyList()

}
