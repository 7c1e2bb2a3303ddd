/*
 * Open campaign class adding a Creative to the base in-app campaign, passing type, info and nested
 * campaigns up unchanged.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

open class InAppCampaign(
    type: CampaignType,
    info: CampaignInfo,
    val creative: Creative,
    nestedCampaigns: List<NestedCampaign>
) : BaseInAppCampaign(
    type,
    info,
    nestedCampaigns
)
