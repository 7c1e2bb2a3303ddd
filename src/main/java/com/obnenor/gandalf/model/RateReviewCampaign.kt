/*
 * Campaign whose only content beyond shared info is a system alert creative.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.SystemAlertCreative

class RateReviewCampaign(
    type: CampaignType,
    info: CampaignInfo,
    val creative: SystemAlertCreative
): Campaign(info, type)
