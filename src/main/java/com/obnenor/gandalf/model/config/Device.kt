/*
 * Builds a descriptor such as "tablet-xhdpi" from the tablet check and the screen density, plus
 * the SDK level as a string; every value is recomputed on each read.
 */
package com.obnenor.gandalf.model.config

import android.content.Context
import android.os.Build
import com.obnenor.gandalf.utils.extensions.getScreenDensity
import com.obnenor.gandalf.utils.extensions.isTablet

class Device(private val context: Context) {
    /**
     * Thresholds are checked from highest down, e.g. density 400 fails 640 and 480, then matches
     * 320 and gives "xhdpi"; anything below 160 gives "ldpi".
     */
    private val density get() = when {
        context.getScreenDensity() >= 640 -> "xxxhdpi"
        context.getScreenDensity() >= 480 -> "xxhdpi"
        context.getScreenDensity() >= 320 -> "xhdpi"
        context.getScreenDensity() >= 240 -> "hdpi"
        context.getScreenDensity() >= 160 -> "mdpi"
        else -> "ldpi"
    }

    private val type get() = if(context.isTablet()) "tablet" else "phone"

    val name get() = "$type-$density"
    val version get() = Build.VERSION.SDK_INT.toString()
}
