package com.obnenor.gandalf.model.internal

/**
 * Unlike its neighbours this class is public, and it holds four separate string sets of include
 * and exclude conditions.
 */
data class PurchaseLimits(
    val excludeIfAll: Set<String>,
    val excludeIfAny: Set<String>,
    val includeIfAll: Set<String>,
    val includeIfAny: Set<String>
)
