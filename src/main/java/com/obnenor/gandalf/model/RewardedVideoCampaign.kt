/*
 * Campaign that carries only the shared campaign info and type.
 */
package com.obnenor.gandalf.model

class RewardedVideoCampaign(
    type: CampaignType,
    info: CampaignInfo
) : Campaign(info, type)
