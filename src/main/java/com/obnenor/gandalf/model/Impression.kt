/*
 * Immutable record of one campaign impression: running counters overall, per session and per
 * campaign type, the triggering event and its numbers, and optional string parameters;
 * updateWithName derives a renamed copy.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.utils.extensions.getJsonString

data class Impression(
    val campaignName: String,
    val isDefaultConfig: Boolean,
    val impressionNumber: Int,
    val sessionImpressionNumber: Int,
    val campaignTypeImpressionNumber: Int,
    val campaignTypeSessionImpressionNumber: Int,
    val eventName: String,
    val eventNumber: Int,
    val sessionEventNumber: Int,
    val sessionNumber: Int,
    val parameters: Map<String, String>?
) {
    fun getParametersJsonString() = parameters.getJsonString()
}

/**
 * Builds a new Impression with every field carried over except the name; the same parameters map
 * reference is passed along, not a copy.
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
