package com.obnenor.gandalf.model.internal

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
