package com.obnenor.gandalf.model.internal

/**
 * The limits for referral source.
 *
 * @property [includeIds] the list of included referral sources.
 * @property [excludeIds] the list of excluded referral sources.
 * */
data class ReferrerLimits(val includeIds: Set<String>, val excludeIds: Set<String>)

/**
 * Checks if the provided referral source
 * satisfies the limits described by this object.
 * @param referrerId the string describing referral source.
 * @return true if the conditions described by this object corresponds the provided constraint
 * */
internal fun ReferrerLimits.isCorresponds(referrerId: String?): Boolean {
    /**
     * A null referrerId passes only when includeIds is empty, and it fails as soon as any include
     * id is set.
     */
    val includeIdsCorresponds = includeIds.isNullOrEmpty() || includeIds.contains(referrerId)
    val excludeIdsCorresponds = excludeIds.isNullOrEmpty() || !excludeIds.contains(referrerId)
    /**
     * Non-short-circuit `and` is fine here because both values are already computed.
     */
    return includeIdsCorresponds and excludeIdsCorresponds
}
