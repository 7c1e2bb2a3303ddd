/*
 * Holds an image creative: a button timeout, optional portrait and landscape strings, attributes
 * and a nullable background.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.CreativeBackground

internal data class ImageCreative(
    val showButtonTimeout: Int,
    val portrait: String? = null,
    val landscape: String? = null,
    val attributes: Map<String, Any>,
    val background: CreativeBackground?
) : Creative()
