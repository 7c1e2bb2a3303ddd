/*
 * Converts a library BannerCampaign into a plugin campaign of type Banner, keeping its name and
 * mapping its position through GDFBannerPosition.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.BannerCampaign
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFBannerCampaign(name: String, val position: GDFBannerPosition) : GDFCampaign(GDFCampaignType.Banner, name) {
    companion object {
        fun from(campaign: BannerCampaign) =
            GDFBannerCampaign(campaign.name, GDFBannerPosition.from(campaign.position))
    }
}
