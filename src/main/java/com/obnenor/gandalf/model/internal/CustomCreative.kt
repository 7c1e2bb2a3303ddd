/*
 * Creative that names a screen by id and carries its attribute map.
 */
package com.obnenor.gandalf.model.internal

data class CustomCreative(
    val screenId: String,
    val attributes: Map<String, Any>
) : Creative()
