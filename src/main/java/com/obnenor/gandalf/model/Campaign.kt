/*
 * Sealed root of all campaign kinds, exposing info, type and a name taken from info, plus a
 * factory that turns a parsed CampaignModel into a concrete subclass. createFromModel switches on
 * model.type and passes most cases to extension properties on CampaignModel. Rewarded video and
 * unsupported campaigns are built directly. Subclasses with nested items, such as
 * BaseInAppCampaign, override childCampaigns, which is null in the base class.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.utils.extensions.bannerCampaign
import com.obnenor.gandalf.utils.extensions.campaignInfo
import com.obnenor.gandalf.utils.extensions.crossPromoCampaign
import com.obnenor.gandalf.utils.extensions.externalCampaign
import com.obnenor.gandalf.utils.extensions.inAppCampaign
import com.obnenor.gandalf.utils.extensions.interstitialCampaign
import com.obnenor.gandalf.utils.extensions.ltoCrossPromoCampaign
import com.obnenor.gandalf.utils.extensions.ltoExternalCampaign
import com.obnenor.gandalf.utils.extensions.ltoInAppCampaign
import com.obnenor.gandalf.utils.extensions.ltoSubscriptionCampaign
import com.obnenor.gandalf.utils.extensions.multiSubscriptionCampaign
import com.obnenor.gandalf.utils.extensions.notificationCampaign
import com.obnenor.gandalf.utils.extensions.rateReviewCampaign
import com.obnenor.gandalf.utils.extensions.subscriptionCampaign

sealed class Campaign(override val info: CampaignInfo, val type: CampaignType) : ICampaign {

    open internal val childCampaigns: List<ChildCampaign>? = null

    val name: String
        get() = info.name

    companion object {

        /**
         * Each matched enum branch returns the subclass built for that type, so callers get a
         * Campaign for any model, including one with a null type.
         */
        internal fun createFromModel(model: CampaignModel): Campaign {
            return when (model.type) {
                CampaignType.RATE_REVIEW -> model.rateReviewCampaign
                CampaignType.NOTIFICATION -> model.notificationCampaign
                CampaignType.SUBSCRIPTION -> model.subscriptionCampaign
                CampaignType.MULTI_SUBSCRIPTION -> model.multiSubscriptionCampaign
                CampaignType.INTERSTITIAL -> model.interstitialCampaign
                CampaignType.BANNER -> model.bannerCampaign
                // The !! cannot fail here, because this branch is reached only when the type
                // matched REWARDED_VIDEO.
                CampaignType.REWARDED_VIDEO -> RewardedVideoCampaign(model.type!!, model.campaignInfo)
                CampaignType.CROSS_PROMO -> model.crossPromoCampaign
                CampaignType.EXTERNAL -> model.externalCampaign
                CampaignType.INAPP -> model.inAppCampaign
                CampaignType.LTO_INAPP -> model.ltoInAppCampaign
                CampaignType.LTO_SUBSCRIPTION -> model.ltoSubscriptionCampaign
                CampaignType.LTO_EXTERNAL -> model.ltoExternalCampaign
                CampaignType.LTO_CROSS_PROMO -> model.ltoCrossPromoCampaign
                else -> {
                    UnsupportedCampaign(CampaignType.UNSUPPORTED, model.campaignInfo)
                }
            }
        }
    }

}
