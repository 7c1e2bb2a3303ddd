/*
 * Converts a MultiSubscriptionCampaign into a flat plugin campaign of type MultiSubscription. It
 * copies the creative's screen id and turns the attributes and product ids into strings with
 * jsonString.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.MultiSubscriptionCampaign
import com.obnenor.gandalf.plugin.jsonString
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFMultiSubscriptionCampaign(
    name: String,
    val screenId: String,
    val attributes: String,
    val productIds: String
) : GDFCampaign(GDFCampaignType.MultiSubscription, name) {

    companion object {
        /**
         * Unlike GDFInAppCampaign, this reads screenId and attributes straight from the creative,
         * with no placeholder path.
         */
        fun from(campaign: MultiSubscriptionCampaign) =
            GDFMultiSubscriptionCampaign(
                campaign.name,
                campaign.creative.screenId,
                campaign.creative.attributes.jsonString,
                campaign.productIds.jsonString
            )
    }
}
