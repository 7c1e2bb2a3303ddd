/*
 * A Creative built around a required url, with a button timeout, attributes and a nullable
 * background.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.CreativeBackground

internal data class PlayableCreative(
    val showButtonTimeout: Int,
    val url: String,
    val attributes: Map<String, Any>,
    val background: CreativeBackground?
) : Creative()
