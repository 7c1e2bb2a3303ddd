/*
 * Holds a product id and its loose key-value context, and can convert that context into a typed
 * object.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson

open class Product internal constructor(
    val productId: String,
    val productContext: Map<String, Any>
) {
    /**
     * Converts by serializing the map to JSON and parsing that JSON back as classOfT.
     */
    fun <T> parsedContext(classOfT: Class<T>) = with(Gson()) {
        parseJsonString(toJson(productContext), classOfT) as? T
    }

    companion object {
        /**
         * A null product context becomes an empty map.
         */
        internal fun createFrom(campaign: NestedCampaign) =
            Product(campaign.productId, campaign.productContext ?: emptyMap())
    }
}
