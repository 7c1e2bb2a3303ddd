/*
 * Small Android helpers that read device, locale, package and time facts, and that wrap preference
 * edits, view visibility, asset reading and delayed handler posts. Each function stands alone. The
 * locale helpers share getLocale and fall back to US values when it yields null or an empty
 * result.
 */
package com.obnenor.gandalf.utils.extensions

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.Build
import android.os.Handler
import android.view.View
import androidx.core.os.HandlerCompat
import com.obnenor.gandalf.R
import com.obnenor.gandalf.utils.Logger
import java.util.Calendar
import java.util.Locale

/**
 * Runs the block on a fresh editor and then commits it asynchronously with apply, so callers never
 * call apply themselves.
 */
inline fun SharedPreferences.edit(action: SharedPreferences.Editor.() -> Unit) {
    edit().apply { action() }.apply()
}

/**
 * Returns an empty list when the package has no launch intent; otherwise each matching resolve
 * entry is mapped to its activity info.
 */
fun PackageManager.findLauncherActivities(packageName: String): List<ActivityInfo> {
    return this
        .queryIntentActivities(
            getLaunchIntentForPackage(packageName) ?: return emptyList(), 0
        )
        .map { it.activityInfo }
}

fun Context.getCountryCode(): String {
    val country = getLocale()?.country

    return if (country.isNullOrEmpty()) Locale.US.country else country
}

fun getCurrentSystemTimeInSeconds(): Long {
    return (System.currentTimeMillis() / 1000L)
}

fun Context.getLanguageWithRegion(): String {
    val languageTag = getLocale()?.toLanguageTag()

    return if (languageTag.isNullOrEmpty()) Locale.US.toLanguageTag() else languageTag
}

fun Context.getLocale(): Locale? {
    // From Android N the first entry of the configuration's locale list is used; older releases
    // read the single deprecated locale field.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        resources.configuration.locales[0]
    } else {
        resources.configuration.locale
    }
}

fun Context.getScreenDensity(): Int {
    return resources.displayMetrics.densityDpi
}

/**
 * rawOffset ignores daylight saving and integer division truncates, so a zone at UTC+2 gives 7200
 * even during summer time.
 */
fun getTimeZoneOffsetInSeconds(): Int {
    val timeZone = Calendar.getInstance().timeZone

    return (timeZone.rawOffset / 1000)
}

fun Context.getVersionName(): String {
    return packageManager.getPackageInfo(packageName, 0).versionName
}

/**
 * Only NameNotFoundException is mapped to false; any other exception from the package manager
 * propagates to the caller.
 */
fun Context.isAppInstalled(bundleId: String): Boolean {
    return try {
        packageManager.getPackageInfo(bundleId, PackageManager.GET_ACTIVITIES)

        true
    } catch (exception: PackageManager.NameNotFoundException) {
        false
    }
}

fun Context.isTablet(): Boolean {
    return resources.getBoolean(R.bool.isTablet)
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

/**
 * Any failure while opening or reading the asset is logged and turned into null, and use closes
 * the reader in both cases.
 */
fun AssetManager.loadStringFromFile(fileName: String): String? {
    return try {
        open(fileName).bufferedReader().use { it.readText() }
    } catch (exception: Exception) {
        Logger.logError("Can't load data from file: $fileName", exception)

        null
    }
}

/**
 * Returns the wrapped Runnable so the caller can remove it later; with a token, HandlerCompat
 * attaches it so removeCallbacksAndMessages(token) can cancel it.
 */
fun Handler.postDelayed(delayInMillis: Long, token: Any? = null, action: () -> Unit): Runnable {
    val runnable = Runnable { action() }

    if (token == null) {
        postDelayed(runnable, delayInMillis)
    } else {
        HandlerCompat.postDelayed(this, runnable, token, delayInMillis)
    }

    return runnable
}

/**
 * False sets GONE rather than INVISIBLE, so a hidden view also gives up its layout space.
 */
fun View.setVisible(value: Boolean) {
    visibility = if (value) View.VISIBLE else View.GONE
}
