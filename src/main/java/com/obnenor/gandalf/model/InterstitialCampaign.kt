/*
 * Campaign subclass holding a Splashscreen beside the info and type it hands to Campaign.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Splashscreen

class InterstitialCampaign(
    type: CampaignType,
    info: CampaignInfo,
    val splash: Splashscreen,
) : Campaign(info, type) {
}
