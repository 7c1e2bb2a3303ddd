/*
 * Finds content items by group key, then item key, optionally narrowed to items carrying every
 * given tag. getLatestContent and getEarliestContent go through getContentItem, which returns a
 * sole match directly and otherwise picks the first item carrying the latest or earliest tag.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.ContentItem

class ContentProvider {

    /**
     * While null, every lookup returns an empty list or null.
     */
    var content: Map<String, List<ContentItem>>? = null

    fun getLatestContent(groupKey: String, contentKey: String): ContentItem? =
        getContentItem(groupKey, contentKey, TAG_LATEST)

    fun getEarliestContent(groupKey: String, contentKey: String): ContentItem? =
        getContentItem(groupKey, contentKey, TAG_EARLIEST)


    fun getContentList(
        groupKey: String,
        contentKey: String,
        tags: List<String> = emptyList()
    ): List<ContentItem> =
        content?.get(groupKey)
            ?.filter { it.key == contentKey }
            ?.let {
                // An empty tag list means no tag filter.
                if (tags.isEmpty()) {
                    it
                } else {
                    it.filter {
                        it.tags.containsAll(tags)
                    }
                }
            }
            ?: emptyList()

    private fun getContentItem(
        groupKey: String,
        contentKey: String,
        tag: String
    ): ContentItem? {
        val list = getContentList(groupKey, contentKey)
        // A single match is returned even without the requested tag; with zero or several matches,
        // the first tagged item wins, or null.
        return if (list.size == 1) {
            list.first()
        } else {
            list.firstOrNull { tag in it.tags }
        }
    }

    companion object {
        private const val TAG_EARLIEST = "earliest"
        private const val TAG_LATEST = "latest"
    }
}
