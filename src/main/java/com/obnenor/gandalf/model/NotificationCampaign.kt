/*
 * Campaign that adds a notification alert creative to the base info and type.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.NotificationAlertCreative

class NotificationCampaign(
    type: CampaignType,
    info: CampaignInfo,
    val creative: NotificationAlertCreative
) : Campaign(info, type)
