/*
 * Fallback campaign that only logs its info each time one is constructed.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.utils.Logger

class UnsupportedCampaign(
    type: CampaignType,
    info: CampaignInfo
) : Campaign(info, type) {
    init {
        Logger.log("Unsupported campaign detected (=$info)")
    }
}
