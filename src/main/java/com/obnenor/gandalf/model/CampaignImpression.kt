/*
 * Records one display of a campaign: the campaign, its children, the source, whether it was the
 * default, and extra parameters. Helpers below build a key for each source and look up a child by
 * id.
 */
package com.obnenor.gandalf.model

data class CampaignImpression(
    val campaign: Campaign,
    val childCampaigns: List<ChildCampaign>?,
    val source: ImpressionSource,
    val isDefaultCampaign: Boolean,
    val parameters: Map<String, String>?
) {

    /**
     * For example, a campaign named promo shown from a source whose rawValue is home gives
     * promo-home.
     */
    val campaignBySourceKey: String get() =
        campaign.campaignBySourceKey(this.source.type)

    val eventName: String get() =
        source.name

}

// region CampaignImplementation
fun Campaign.campaignBySourceKey(sourceType: ImpressionSource.SourceType) = "${this.name}-${sourceType.rawValue}"

/**
 * Returns null when childCampaigns is null or when no child has that id. A null id matches only a
 * child whose id is null.
 */
fun CampaignImpression.childCampaign(id: String?) =
    this.childCampaigns?.find { it.id == id }
// endregion
