package com.obnenor.gandalf.model

/**
 * Where a promo campaign leads: an app (PromoApp) or a web link (PromoLink).
 */
sealed class PromoDestination
