/*
 * Holds a badge's display fields and a loose attribute map; parsedAttributes turns that map into a
 * typed object by writing it to JSON with Gson and reading it back.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.utils.extensions.parseJsonString
import com.google.gson.Gson

data class BadgeCreative(
    val tag: String,
    val title: String,
    val labelText: String,
    val image: String?,
    val placeholder: String?,
    val hasTimer: Boolean,
    val lastMinutesTimer: Int?,
    val attributes: Map<String, Any?>
) {
    fun <T : Any> parsedAttributes(classOfT: Class<T>): T? {
        val gson = Gson()
        val json = gson.toJson(attributes)
        return gson.parseJsonString(json, classOfT)
    }
}
