@file:JvmName("ImpressionKt")

package com.obnenor.gandalf.model

/**
 * Returns a new Impression with only the campaign name replaced; every counter, event field and
 * parameters map is kept.
 */
fun Impression.updateWithName(campaignName: String): Impression {
    return Impression(
        campaignName,
        isDefaultConfig,
        impressionNumber,
        sessionImpressionNumber,
        campaignTypeImpressionNumber,
        campaignTypeSessionImpressionNumber,
        eventName,
        eventNumber,
        sessionEventNumber,
        sessionNumber,
        parameters
    )
}
