@file:JvmName("CampaignImpressionKt")

package com.obnenor.gandalf.model

// region CampaignImplementation
fun Campaign.campaignBySourceKey(sourceType: ImpressionSource.SourceType) = "${this.name}-${sourceType.rawValue}"

/**
 * Returns null when there are no child campaigns or no id matches; a null id only matches a child
 * whose id is null.
 */
fun CampaignImpression.childCampaign(id: String?) =
    this.childCampaigns?.find { it.id == id }
// endregion
