/*
 * Pairs a presented campaign impression with the time it was shown.
 */
package com.obnenor.gandalf.core

import com.obnenor.gandalf.model.CampaignImpression

internal data class PresentedCampaignImpression(val impression: CampaignImpression, val timestamp: Long)
