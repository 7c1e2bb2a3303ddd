/*
 * Product subclass that keeps its ProductType to answer isConsumable and is built from a
 * NestedCampaign.
 */
package com.obnenor.gandalf.model

class InAppProduct(
    productId: String,
    productContext: Map<String, Any>,
    private val type: ProductType
) : Product(productId, productContext) {
    val isConsumable: Boolean
        get() = type != ProductType.NON_CONSUMABLE

    companion object {
        internal fun createFrom(campaign: NestedCampaign): InAppProduct {
            val context = campaign.productContext ?: mapOf()
            // A missing context becomes an empty map and a missing type becomes UNKNOWN, which
            // isConsumable then reports as consumable.
            val type = campaign.type ?: ProductType.UNKNOWN

            return InAppProduct(campaign.productId, context, type)
        }
    }
}
