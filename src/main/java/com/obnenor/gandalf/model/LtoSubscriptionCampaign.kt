/*
 * Adds an Lto context to a subscription campaign with nested campaigns, and satisfies LtoCampaign
 * by reporting the inherited name as its offer name.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CustomCreative

class LtoSubscriptionCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: CustomCreative,
    nestedCampaigns: List<NestedCampaign>,
    override val ltoContext: LtoContext
) : SubscriptionCampaign(type, info, creative, nestedCampaigns), LtoCampaign  {
    override val offerName: String
        get() = this.name
}
