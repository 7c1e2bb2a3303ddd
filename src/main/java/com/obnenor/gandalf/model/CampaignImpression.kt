package com.obnenor.gandalf.model

data class CampaignImpression(
    val campaign: Campaign,
    val childCampaigns: List<ChildCampaign>?,
    val source: ImpressionSource,
    val isDefaultCampaign: Boolean,
    val parameters: Map<String, String>?
) {

    /**
     * Builds "<campaign name>-<source raw value>", for example "promo-launch" for name "promo" and
     * raw value "launch".
     */
    val campaignBySourceKey: String get() =
        campaign.campaignBySourceKey(this.source.type)

    val eventName: String get() =
        source.name

}
