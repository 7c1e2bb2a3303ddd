/*
 * Flattens a SubscriptionCampaign into plain strings for the plugin layer. It keeps the creative's
 * screen id and turns the creative's attributes and the products into strings through the
 * jsonString extension.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.plugin.jsonString
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFSubscriptionCampaign(
    name: String,
    val screenId: String,
    val attributes: String,
    val products: String
) : GDFCampaign(GDFCampaignType.Subscription, name) {

    companion object {
        fun from(campaign: SubscriptionCampaign) = GDFSubscriptionCampaign(
            name = campaign.name,
            screenId = campaign.creative.screenId,
            attributes = campaign.creative.attributes.jsonString,
            products = campaign.products.jsonString
        )
    }

}
