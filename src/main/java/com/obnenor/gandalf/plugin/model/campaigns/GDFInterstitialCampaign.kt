/*
 * Converts a library InterstitialCampaign into a plugin campaign of type Interstitial, keeping its
 * name and converting its splash through GDFSplashscreen.from.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.InterstitialCampaign
import com.obnenor.gandalf.plugin.model.GDFCampaignType

class GDFInterstitialCampaign(name: String, val splashscreen: GDFSplashscreen) : GDFCampaign(GDFCampaignType.Interstitial, name) {
    companion object {
        fun from(campaign: InterstitialCampaign) =
            GDFInterstitialCampaign(campaign.name, GDFSplashscreen.from(campaign.splash))
    }
}
