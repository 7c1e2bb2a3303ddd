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

/**
 * Checks if the provided list of purchases satisfies the limits described by this object.
 * @param [purchases] the list of purchases used for limits.
 * @return true if the purchases list corresponds the limits
 * */
internal fun PurchaseLimits.isCorresponds(purchases: Set<String>): Boolean {
    // A null or empty list never restricts; all four checks must pass, so one failing rule rejects
    // the purchases.
    val isAllIncluded = includeIfAll.isNullOrEmpty() || purchases.containsAll(includeIfAll)
    val isAnyIncluded = includeIfAny.isNullOrEmpty() || includeIfAny.any { purchases.contains(it) }
    val isAllExcluded =
        excludeIfAll.isNullOrEmpty() || !purchases.containsAll(excludeIfAll)
    val isAnyExcluded = excludeIfAny.isNullOrEmpty() || excludeIfAny.none { purchases.contains(it) }
    return (isAllIncluded && isAnyIncluded && isAllExcluded && isAnyExcluded)
}
