package com.obnenor.gandalf.model.internal

/**
 * Content for system alert window: texts and actions.
 *
 * @property title the text for alert title
 * @property message the text for alert body
 * @property closeBtn the text for button used for closing alert
 * @property actionBtn the action title text for button used for augmenting alert actions
 * */
data class SystemAlertCreative(
    val language: String,
    val title: String? = null,
    val message: String,
    val closeBtn: String,
    val actionBtn: String,
    val attributes: Map<String, Any>
) : Creative()
