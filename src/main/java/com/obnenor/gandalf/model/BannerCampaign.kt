/*
 * A Campaign that also carries a BannerPosition, and hands info and type to the base constructor.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.BannerPosition

class BannerCampaign(type: CampaignType, info: CampaignInfo, val position: BannerPosition) : Campaign(info, type)
