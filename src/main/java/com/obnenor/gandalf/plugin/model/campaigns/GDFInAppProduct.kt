/*
 * Flattens an InAppProduct into its id, its context map and an integer product type.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.InAppProduct

data class GDFInAppProduct(val productId: String, val productContext: Map<String, Any>, val productType: Int) {
    companion object {
        fun from(product: InAppProduct) =
            GDFInAppProduct(
                product.productId,
                product.productContext,
                if (product.isConsumable) GDFProductType.Consumable.value else GDFProductType.NonConsumable.value
            )
    }
}
