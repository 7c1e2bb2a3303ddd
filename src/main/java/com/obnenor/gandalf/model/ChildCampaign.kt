/*
 * Immutable id and name pair; data class gives value equality.
 */
package com.obnenor.gandalf.model

data class ChildCampaign(
        val id: String,
        val name: String)
