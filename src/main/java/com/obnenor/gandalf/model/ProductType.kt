package com.obnenor.gandalf.model

import com.google.gson.annotations.SerializedName

/**
 * Kind of a product; UNKNOWN has no serialized name and stands for a missing or unknown type.
 */
enum class ProductType {
    @SerializedName("consumable")
    CONSUMABLE,

    @SerializedName("non_consumable")
    NON_CONSUMABLE,

    @SerializedName("subscription")
    SUBSCRIPTION,

    UNKNOWN;

    /**
     * Subscriptions and UNKNOWN are not in-app products.
     */
    val isInapp: Boolean
        get() = this == CONSUMABLE || this == NON_CONSUMABLE
}
