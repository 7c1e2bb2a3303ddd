/*
 * Builds the sealed creative hierarchy from a CreativeModel: the companion's factory picks a
 * subclass by the model's type string and copies the matching info fields into it.
 */
package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.CreativeModel

sealed class Creative {
    companion object {
        /**
         * Returns null for an unknown type, and for screen, hardcoded or playable models whose id
         * or page URL is absent. The system_alert and notification_alert branches use !! on their
         * text and button fields, so a null there throws rather than returning null. Screen takes
         * customAttributes while hardcoded takes attributes, and a missing showButtonTimeout
         * becomes 0.
         */
        internal fun createFromModel(model: CreativeModel): Creative? {
            return when (model.type) {
                "system_alert" -> SystemAlertCreative(
                    model.info.language!!,
                    model.info.title,
                    model.info.message!!,
                    model.info.closeBtn!!,
                    model.info.actionBtn!!,
                    model.info.customAttributes.orEmpty()
                )
                "screen" -> model.info.id?.let { CustomCreative(it, model.info.customAttributes.orEmpty()) }
                "image" -> ImageCreative(
                    model.info.showButtonTimeout ?: 0,
                    model.info.portrait,
                    model.info.landscape,
                    model.info.customAttributes.orEmpty(),
                    model.background
                )
                "hardcoded" -> model.info.id?.let { CustomCreative(it, model.info.attributes.orEmpty()) }
                "notification_alert" -> NotificationAlertCreative(
                    model.info.title,
                    model.info.message!!,
                    model.info.closeBtn!!,
                    model.info.customAttributes.orEmpty()
                )
                "playable" -> model.info.pageUrl?.let {
                    PlayableCreative(
                        model.info.showButtonTimeout ?: 0,
                        url = it,
                        attributes = model.info.customAttributes.orEmpty(),
                        background = model.background
                    )
                }
                else -> null
            }
        }
    }
}
