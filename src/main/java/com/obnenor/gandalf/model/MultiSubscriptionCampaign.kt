/*
 * Campaign built from subscription button campaigns, whose product ids and names are exposed as
 * derived views.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CustomCreative

class MultiSubscriptionCampaign(
    type: CampaignType,
    info: CampaignInfo,
    val creative: CustomCreative,
    private val buttonCampaigns: List<SubscriptionButtonCampaign>
) : Campaign(info, type) {
    /**
     * Recomputed on each read in button order, and duplicate buttons yield duplicate entries.
     */
    override val childCampaigns: List<ChildCampaign>
        get() = buttonCampaigns.map { ChildCampaign(it.productId, it.name) }

    val productIds get() = buttonCampaigns.map { it.productId }
}
