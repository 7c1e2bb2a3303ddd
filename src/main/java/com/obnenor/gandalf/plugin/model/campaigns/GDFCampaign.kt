/*
 * Defines the base plugin campaign, which carries a type and a name, and a factory that routes a
 * library Campaign to a converter chosen by its runtime type. Each subclass factory either fixes
 * the type or derives it, and adds its own fields. A campaign that matches none of the five checks
 * falls back to a plain GDFCampaign.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.model.MultiSubscriptionCampaign
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.SubscriptionCampaign
import com.obnenor.gandalf.plugin.model.GDFCampaignType

open class GDFCampaign(val type: GDFCampaignType, val name: String) {
    companion object {
        fun from(campaign: Campaign): GDFCampaign {
            // The checks run top to bottom, and the first type that matches picks the converter.
            return when (campaign) {
                is InterstitialCampaign -> GDFInterstitialCampaign.from(campaign)
                is SubscriptionCampaign -> GDFSubscriptionCampaign.from(campaign)
                is MultiSubscriptionCampaign -> GDFMultiSubscriptionCampaign.from(campaign)
                is InAppCampaign -> GDFInAppCampaign.from(campaign)
                is PromoCampaign -> GDFPromoCampaign.from(campaign)
                else -> GDFCampaign(GDFCampaignType.from(campaign.type), campaign.name)
            }
        }
    }
}
