/*
 * Adds an Lto context to a promo campaign and satisfies LtoCampaign by reporting the inherited
 * campaign name as its offer name.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

class LtoPromoCampaign(
    type: CampaignType,
    info: CampaignInfo,
    creative: Creative,
    destination: PromoDestination,
    override val ltoContext: LtoContext
) : PromoCampaign(type, info, creative, destination), LtoCampaign {
    override val offerName: String
        get() = this.name
}
