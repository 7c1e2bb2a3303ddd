package com.obnenor.gandalf.model

import com.obnenor.gandalf.utils.extensions.getBannerCampaign
import com.obnenor.gandalf.utils.extensions.getCampaignInfo
import com.obnenor.gandalf.utils.extensions.getCrossPromoCampaign
import com.obnenor.gandalf.utils.extensions.getExternalCampaign
import com.obnenor.gandalf.utils.extensions.getInAppCampaign
import com.obnenor.gandalf.utils.extensions.getInterstitialCampaign
import com.obnenor.gandalf.utils.extensions.getLtoCrossPromoCampaign
import com.obnenor.gandalf.utils.extensions.getLtoExternalCampaign
import com.obnenor.gandalf.utils.extensions.getLtoInAppCampaign
import com.obnenor.gandalf.utils.extensions.getLtoSubscriptionCampaign
import com.obnenor.gandalf.utils.extensions.getMultiSubscriptionCampaign
import com.obnenor.gandalf.utils.extensions.getNotificationCampaign
import com.obnenor.gandalf.utils.extensions.getRateReviewCampaign
import com.obnenor.gandalf.utils.extensions.getSubscriptionCampaign

sealed class Campaign(override val info: CampaignInfo, val type: CampaignType) : ICampaign {

    open internal val childCampaigns: List<ChildCampaign>? = null

    val name: String
        get() = info.name

    companion object {

        /**
         * Maps each parsed type to its own builder, so a new CampaignType needs its own branch
         * here or it becomes unsupported.
         */
        fun createFromModel(model: CampaignModel): Campaign {
            return when (model.type) {
                CampaignType.RATE_REVIEW -> model.getRateReviewCampaign()
                CampaignType.NOTIFICATION -> model.getNotificationCampaign()
                CampaignType.SUBSCRIPTION -> model.getSubscriptionCampaign()
                CampaignType.MULTI_SUBSCRIPTION -> model.getMultiSubscriptionCampaign()
                CampaignType.INTERSTITIAL -> model.getInterstitialCampaign()
                CampaignType.BANNER -> model.getBannerCampaign()
                // Rewarded video needs only the shared info, so it is built directly; the
                // double-bang asserts the type is non-null, which holds because this branch only
                // matches a non-null type.
                CampaignType.REWARDED_VIDEO -> RewardedVideoCampaign(model.type!!, model.getCampaignInfo())
                CampaignType.CROSS_PROMO -> model.getCrossPromoCampaign()
                CampaignType.EXTERNAL -> model.getExternalCampaign()
                CampaignType.INAPP -> model.getInAppCampaign()
                CampaignType.LTO_INAPP -> model.getLtoInAppCampaign()
                CampaignType.LTO_SUBSCRIPTION -> model.getLtoSubscriptionCampaign()
                CampaignType.LTO_EXTERNAL -> model.getLtoExternalCampaign()
                CampaignType.LTO_CROSS_PROMO -> model.getLtoCrossPromoCampaign()
                else -> {
                    UnsupportedCampaign(CampaignType.UNSUPPORTED, model.getCampaignInfo())
                }
            }
        }
    }

}
