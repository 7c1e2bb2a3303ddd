/*
 * Gson fills these mutable fields from snake_case JSON keys. Each field starts null and stays null
 * when its key is absent, so every reader must null-check it. Visibility is internal to the
 * module.
 */
package com.obnenor.gandalf.model

import com.obnenor.gandalf.model.internal.BannerPosition
import com.obnenor.gandalf.model.internal.PromotedApplication
import com.google.gson.annotations.SerializedName

internal class MetaInfo {
    @SerializedName("promoted_application")
    var application: PromotedApplication? = null

    @SerializedName("banner_position")
    var bannerPosition: BannerPosition? = null

    @SerializedName("creative")
    var creative: CreativeModel? = null

    @SerializedName("promoted_link")
    var promotedLink: String? = null

    @SerializedName("splashscreen")
    var splash: SplashscreenModel? = null
}
