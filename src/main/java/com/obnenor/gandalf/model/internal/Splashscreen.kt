package com.obnenor.gandalf.model.internal

import com.obnenor.gandalf.model.SplashscreenModel

sealed class Splashscreen {
    companion object {
        /**
         * Unknown type strings yield null rather than throwing, so callers must handle a missing
         * splash.
         */
        internal fun createFromModel(model: SplashscreenModel) = when (model.type) {
            "loader" -> LoaderSplash(
                model.context.minTime,
                model.context.maxTime
            )
            "popup" -> PopupSplash(
                model.context.time,
                model.context.timeout,
                model.context.isForced
            )
            "no" -> NoSplash(model.context.timeout)
            else -> null // if input is a loader, popup or no - returns responding LoaderSplash/PopupSplash/NoSplash, otherwise return null
        }
    }
}
