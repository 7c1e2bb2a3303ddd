/*
 * Campaign that shows a creative and sends the user to a promo destination.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.Creative

open class PromoCampaign(
    type: CampaignType,
    info: CampaignInfo,
    val creative: Creative,
    val destination: PromoDestination
) : Campaign(info, type)
