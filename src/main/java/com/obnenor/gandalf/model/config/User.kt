/*
 * Wraps a user's id and new-user flag and stores the default campaign types already used in
 * GeneralStorage, so that record outlives the object.
 */
package com.obnenor.gandalf.model.config

import com.obnenor.gandalf.core.GeneralStorage

class User(
        val id: String,
        val isNewUser: Boolean,
        private val storage: GeneralStorage
) {
    val usedDefaultCampaignTypes
        get() = storage.usedDefaultCampaignTypes

    fun addUsedDefaultCampaignType(type: String) {
        // Copies the stored set so the add never mutates what storage returned, then writes the
        // whole set back. Adding a type already present changes nothing.
        val types = HashSet<String>(usedDefaultCampaignTypes)
        types.add(type)
        storage.usedDefaultCampaignTypes = types
    }

    fun resetUsedDefaultCampaignTypes() {
        storage.usedDefaultCampaignTypes = setOf()
    }
}
