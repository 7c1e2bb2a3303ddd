package com.obnenor.gandalf.model

/**
 * Common face of campaigns: every campaign carries its basic info.
 */
interface ICampaign {
    /**
     * The provider reads the targets, limits, events and placements it checks from here.
     */
    val info: CampaignInfo
}
