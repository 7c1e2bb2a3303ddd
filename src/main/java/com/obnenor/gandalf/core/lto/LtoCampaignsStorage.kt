/*
 * Persists the list of active LTO offers as a cache file named "lto" in a "campaigns" folder under
 * the app cache directory, reading and writing through the FileStorage base. It supplies its own
 * Gson with runtime type adapters, so campaign, creative and promo destination subtypes are saved
 * with a discriminator field and rebuilt as the right class on load. Construction first deletes an
 * oversized cache file, so a later getActiveOffers returns an empty list.
 */
package com.obnenor.gandalf.core.lto

import android.content.Context

import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.LtoCacheModel
import com.obnenor.gandalf.model.LtoCampaign
import com.obnenor.gandalf.model.LtoInAppCampaign
import com.obnenor.gandalf.model.LtoInfo
import com.obnenor.gandalf.model.LtoPromoCampaign
import com.obnenor.gandalf.model.LtoSubscriptionCampaign
import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.PromoDestination
import com.obnenor.gandalf.model.PromoLink
import com.obnenor.gandalf.model.internal.Creative
import com.obnenor.gandalf.model.internal.CustomCreative
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.PlayableCreative
import com.obnenor.gandalf.model.internal.SystemAlertCreative
import com.obnenor.gandalf.utils.FileStorage
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory
import com.obnenor.gandalf.utils.appendPath
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import java.io.File

internal class LtoCampaignsStorage(context: Context) : FileStorage(context.cacheDir.absolutePath.appendPath("campaigns")) {

    override val gson: Gson = createGson()

    init {
        resetLargeCacheFiles()
    }

    private fun createGson(): Gson {
        // Campaigns record their subtype in a "campaignType" field whose values are the
        // CampaignType raw values; the creative and destination factories below use a "type" field
        // instead.
        val campaignsAdapterFactory = RuntimeTypeAdapterFactory.of(LtoCampaign::class.java, "campaignType")
            .registerSubtype(LtoInAppCampaign::class.java, CampaignType.LTO_INAPP.rawValue)
            .registerSubtype(LtoSubscriptionCampaign::class.java, CampaignType.LTO_SUBSCRIPTION.rawValue)
            .registerSubtype(LtoPromoCampaign::class.java, CampaignType.LTO_CROSS_PROMO.rawValue)

        val creativeAdapterFactory = RuntimeTypeAdapterFactory.of(Creative::class.java, "type")
            .registerSubtype(CustomCreative::class.java, "custom")
            .registerSubtype(ImageCreative::class.java, "image")
            .registerSubtype(SystemAlertCreative::class.java, "alert")
            .registerSubtype(PlayableCreative::class.java, "playable")

        val promoDestinationFactory = RuntimeTypeAdapterFactory.of(PromoDestination::class.java, "type")
            .registerSubtype(PromoApp::class.java, "app")
            .registerSubtype(PromoLink::class.java, "link")

        return GsonBuilder()
            .registerTypeAdapterFactory(campaignsAdapterFactory)
            .registerTypeAdapterFactory(creativeAdapterFactory)
            .registerTypeAdapterFactory(promoDestinationFactory)
            .create()
    }

    // Drops the cached offers file once it grows beyond 1 MB.
    private fun resetLargeCacheFiles() {
        val cache = File(directory.path.appendPath("lto"))
        // length() is 0 when the file is missing, so nothing happens then. Integer division means
        // 1,049,599 bytes gives 1024 and the file is kept, while 1,049,600 bytes gives 1025 and it
        // is deleted.
        if (cache.length() / 1024 > 1024) {
            cache.delete()
        }
    }

    fun getActiveOffers(): List<LtoInfo> {
        // Falls back to an empty list when nothing loads, for example after the init deletion, or
        // when the stored model has no state.
        return load(LtoCacheModel::class.java, "lto")?.ltoState ?: listOf()
    }

    fun save(activeOffers: List<LtoInfo>) {
        // Overwrites the same "lto" entry that getActiveOffers reads.
        save(LtoCacheModel(activeOffers), "lto")
    }
}
