/*
 * Text for an alert dialog; title and actionBtn are optional.
 */
package com.obnenor.gandalf.presenter

internal data class AlertInfo(
    val title: String?,
    val message: String,
    val closeBtn: String,
    val actionBtn: String? = null
)
