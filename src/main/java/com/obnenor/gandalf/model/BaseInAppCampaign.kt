/*
 * Base for in-app campaigns built from a mutable list of NestedCampaign entries. childCampaigns
 * and products are both recomputed from that list on every read.
 */
package com.obnenor.gandalf.model

open class BaseInAppCampaign(type: CampaignType, info: CampaignInfo, internal var nestedCampaigns: List<NestedCampaign>) : Campaign(info, type) {

    override val childCampaigns: List<ChildCampaign>
        get() = nestedCampaigns.map { ChildCampaign(id = it.productId, name = it.name) }

    val products: List<InAppProduct>
        get() = nestedCampaigns.map { InAppProduct.createFrom(it) }

}
