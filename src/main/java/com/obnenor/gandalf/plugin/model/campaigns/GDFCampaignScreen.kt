/*
 * Reduces a Creative to a screen description: a custom creative keeps its screen id and its
 * attributes, turned into a string.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.CustomCreative
import com.obnenor.gandalf.plugin.jsonString

data class GDFCampaignScreen(val type: ScreenType, val screenId: String, val attributes: String) {
    companion object {
        fun from(creative: Creative) =
            if (creative is CustomCreative) {
                GDFCampaignScreen(ScreenType.Custom, creative.screenId, creative.attributes.jsonString)
            } else {
                // Any other creative gets placeholders: an empty screenId and the attributes
                // string {}.
                GDFCampaignScreen(ScreenType.Creative, "", "{}")
            }
    }
}
