/*
 * Segmentation data nested in TokenParams; unlike TokenParams, it does not implement Params.
 */
package com.obnenor.gandalf.network.model

data class SegmentationParams(
        val lang: String,
        val country: String,
        val launchDate: String,
        val launchAt: Long,
        val newUser: Boolean,
        val orientation: String
)
