/*
 * Converts a PromoCampaign into a plugin campaign that carries its mapped destination.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.plugin.model.GDFCampaignType

/**
 * Here the type is a constructor argument, unlike in the sibling subclasses, because it is mapped
 * from the campaign's own type.
 */
class GDFPromoCampaign(
    type: GDFCampaignType, name: String, val destination: GDFPromoDestination
) : GDFCampaign(type, name) {
    companion object {
        fun from(campaign: PromoCampaign) =
            GDFPromoCampaign(
                GDFCampaignType.from(campaign.type),
                campaign.name,
                GDFPromoDestination.from(campaign.destination)
            )
    }
}
