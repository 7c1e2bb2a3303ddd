/*
 * Promo destination that points to an app identified by its package name.
 */
package com.obnenor.gandalf.model

data class PromoApp(
    val packageName: String
) : PromoDestination()
