package com.obnenor.gandalf.presenter

import android.content.Context
import android.graphics.Bitmap

import com.obnenor.gandalf.model.Campaign
import com.obnenor.gandalf.model.CreativeBackground
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.internal.ImageCreative
import com.obnenor.gandalf.model.internal.NotificationAlertCreative
import com.obnenor.gandalf.model.internal.SystemAlertCreative
import com.obnenor.gandalf.utils.GlideApp
import com.bumptech.glide.request.transition.Transition

internal val NotificationAlertCreative.alertInfo: AlertInfo
    get() = AlertInfo(title, message, closeBtn)

internal val SystemAlertCreative.alertInfo: AlertInfo
    get() = AlertInfo(title, message, closeBtn, actionBtn)

/**
 * Integer math turns a 0..100 opacity into 0..255 alpha, e.g. 50 gives 127.
 */
internal val CreativeBackground.alpha: Int
    get() = 255 * opacity / 100

internal val Campaign.shouldCloseOnCampaignClick: Boolean
    get() = when (this) {
        is PromoCampaign -> true
        else -> false
    }

internal val Campaign.isCancelable: Boolean get() = this is PromoCampaign

/**
 * Without a background, or with a fully opaque one, the image covers the whole screen.
 */
internal val ImageCreative.isFullscreen: Boolean get() = background == null || background?.opacity == 100

/**
 * The callback runs only on success; a failed load never calls result.
 */
internal fun Context.loadImageResource(imageUrl: String, result: (Bitmap) -> Unit) {

    GlideApp.with(this)
        .asBitmap()
        .load(imageUrl)
        .into(object : CustomBitmapTarget() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                result(resource)
            }
        })
}
