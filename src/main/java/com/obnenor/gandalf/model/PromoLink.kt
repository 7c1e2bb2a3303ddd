/*
 * Promo destination that sends the user to a URL string.
 */
package com.obnenor.gandalf.model

data class PromoLink(
    val url: String
) : PromoDestination()
