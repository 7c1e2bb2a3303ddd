/*
 * Reduces a PromoDestination to a type tag and one string: the package name for an app, or the URL
 * for a link.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.PromoDestination
import com.obnenor.gandalf.model.PromoLink

data class GDFPromoDestination(val type: GDFDestinationType, val value: String) {
    companion object {
        fun from(destination: PromoDestination) =
            when (destination) {
                is PromoApp -> GDFPromoDestination(GDFDestinationType.Application, destination.packageName)
                is PromoLink -> GDFPromoDestination(GDFDestinationType.Link, destination.url)
            }
    }
}
