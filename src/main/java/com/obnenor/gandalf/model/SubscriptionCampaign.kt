/*
 * Campaign with a custom creative whose nested campaigns are exposed both as child campaigns and
 * as products.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.CustomCreative

open class SubscriptionCampaign(
    type: CampaignType,
    info: CampaignInfo,
    val creative: CustomCreative,
    private val nestedCampaigns: List<NestedCampaign>
) : Campaign(info, type) {
    /**
     * Both getters rebuild their lists from nestedCampaigns on every read, keeping the same order.
     */
    internal override val childCampaigns: List<ChildCampaign> get() {
        return nestedCampaigns.map {
            ChildCampaign(it.productId, it.name)
        }
    }

    val products: List<Product>
        get() {
            return nestedCampaigns.map {
                Product.createFrom(it)
            }
        }
}
