/*
 * Converts a Splashscreen into one flat record for the plugin layer, with one GDFSplashscreenType
 * per kind. from copies each kind's own values and fills the fields that kind lacks with 0.0 or
 * false. A caller must read type first to know which of the numbers matter.
 */
package com.obnenor.gandalf.plugin.model.campaigns

import com.obnenor.gandalf.model.internal.LoaderSplash
import com.obnenor.gandalf.model.internal.NoSplash
import com.obnenor.gandalf.model.internal.PopupSplash
import com.obnenor.gandalf.model.internal.Splashscreen

data class GDFSplashscreen(
    val type: GDFSplashscreenType,
    val minTime: Double,
    val maxTime: Double,
    val exactTime: Double,
    val timeout: Double,
    val isForced: Boolean
) {
    companion object {
        fun from(splash: Splashscreen) =
            when (splash) {
                is NoSplash -> GDFSplashscreen(GDFSplashscreenType.No, 0.0, 0.0, 0.0, splash.timeout, false)
                is PopupSplash -> GDFSplashscreen(
                    GDFSplashscreenType.Popup,
                    0.0,
                    0.0,
                    splash.time,
                    splash.timeout,
                    splash.isForced
                )
                is LoaderSplash -> GDFSplashscreen(GDFSplashscreenType.Loader, splash.minTime, splash.maxTime, 0.0, 0.0, false)
            }
    }
}
