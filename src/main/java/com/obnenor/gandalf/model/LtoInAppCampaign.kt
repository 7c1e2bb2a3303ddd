/*
 * In-app campaign that also implements LtoCampaign, storing its LtoContext and deriving offerName
 * from the campaign name.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

class LtoInAppCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    nestedCampaigns: List<NestedCampaign>,
    override val ltoContext: LtoContext,
): InAppCampaign(type, info, creative, nestedCampaigns), LtoCampaign {

    /**
     * Computed on each read from the inherited name, so it always mirrors that value.
     */
    override val offerName
        get() = name
}
