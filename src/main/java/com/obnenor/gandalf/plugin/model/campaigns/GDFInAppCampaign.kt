/*
 * Builds an in-app campaign of type InApp, turning its creative into a GDFCampaignScreen and its
 * product list into one string.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.plugin.jsonString
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFInAppCampaign(name: String, val screen: GDFCampaignScreen, val products: String) : GDFCampaign(GDFCampaignType.InApp, name) {
    companion object {
        fun from(campaign: InAppCampaign) =
            with(campaign) {
                GDFInAppCampaign(
                    name,
                    GDFCampaignScreen.from(creative),
                    products.map { GDFInAppProduct.from(it) }.jsonString
                )
            }
    }
}
