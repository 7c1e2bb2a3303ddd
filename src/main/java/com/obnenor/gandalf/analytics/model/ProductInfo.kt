/*
 * Holds a product's identifier, price and currency, all kept as plain strings.
 */
package com.obnenor.gandalf.analytics.model

data class ProductInfo(
    val productId: String,
    val price: String,
    val currency: String
)
