/*
 * Receives campaign events from the presenter: impression, click, close, and impression failure
 * with a reason such as a load timeout.
 */
package com.obnenor.gandalf.presenter

import com.obnenor.gandalf.model.CampaignType

interface CampaignPresenterCallback {
    fun onCampaignClose(type: CampaignType)
    fun onCampaignClick(type: CampaignType)
    fun onCampaignImpression(type: CampaignType, data: Map<String, Any>? = null)
    fun onCampaignImpressionFail(campaignType: CampaignType, reason: String)
}
