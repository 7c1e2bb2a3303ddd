/*
 * A Creative with required message and closeBtn text, an optional title, and attributes.
 */
package com.obnenor.gandalf.model.internal

data class NotificationAlertCreative(
    val title: String? = null,
    val message: String,
    val closeBtn: String,
    val attributes: Map<String, Any>
) : Creative()
