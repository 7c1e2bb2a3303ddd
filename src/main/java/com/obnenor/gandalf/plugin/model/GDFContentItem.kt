package com.obnenor.gandalf.plugin.model

import com.obnenor.gandalf.model.ContentItem
import com.obnenor.gandalf.plugin.jsonString

/**
 * Content item for the plugin layer; previews and tags hold JSON array strings.
 */
data class GDFContentItem(val key: String, val link: String, val previews: String, val tags: String)

/**
 * Previews and tags are passed on as JSON strings, not as lists.
 */
val ContentItem.mapToGDFContentItem: GDFContentItem
    get() = GDFContentItem(
        key = key,
        link = link,
        previews = previews.jsonString,
        tags = tags.jsonString,
    )
