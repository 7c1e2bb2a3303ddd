package com.obnenor.gandalf.plugin.model

/**
 * Content item for the plugin layer; previews and tags hold JSON array strings.
 */
data class GDFContentItem(val key: String, val link: String, val previews: String, val tags: String)
