/*
 * Reports app-level facts (name, version, first installed version, first launch date, launcher
 * orientation) backed by GeneralStorage. The init block writes the current version and time into
 * storage on the first construction, so later getters return those persisted values. The getters
 * still fall back to the current version or time if storage is empty. Orientation is looked up
 * from the package manager on every read.
 */
package com.obnenor.gandalf.model.config

import android.content.Context
import android.content.pm.ActivityInfo
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.utils.extensions.findLauncherActivities
import com.obnenor.gandalf.utils.extensions.getVersionName
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class Application(private val context: Context, private val storage: GeneralStorage, val name : String) {

    val version = context.getVersionName()

    private val dateFormatter: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd", Locale.US) }

    /**
     * Returns the current version only while storage holds an empty string.
     */
    val firstInstalledVersion
        get() = if (storage.firstInstalledVersion.isEmpty()) version else storage.firstInstalledVersion

    /**
     * Formats in the formatter's default time zone, giving a year-month-day string.
     */
    val firstLaunchDate
        get() = dateFormatter.format(if (storage.firstLaunchDate == 0L) System.currentTimeMillis() else storage.firstLaunchDate)

    /**
     * Integer division truncates milliseconds, e.g. 1500 ms becomes 1.
     */
    val firstLaunchInSeconds : Long
        get() =  (if (storage.firstLaunchDate == 0L) System.currentTimeMillis() else storage.firstLaunchDate) / 1000L

    val supportedOrientation: Orientation get() {
        val activityInfos = context.packageManager.findLauncherActivities(context.packageName)
        // Only the first launcher activity counts. No activity gives null and UNKNOWN. Values
        // outside both groups, such as unspecified or sensor, map to BOTH.
        return when(activityInfos.map { it.screenOrientation }.firstOrNull()) {
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT,
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT -> Orientation.PORTRAIT
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
            ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE -> Orientation.LANDSCAPE
            null -> Orientation.UNKNOWN
            else -> Orientation.BOTH
        }
    }

    /**
     * Each value is written only when unset, so the values from the first construction persist
     * through later ones.
     */
    init {
        if (storage.firstInstalledVersion.isEmpty()) {
            storage.firstInstalledVersion = version
        }

        if (storage.firstLaunchDate == 0L) {
            storage.firstLaunchDate = Calendar.getInstance().timeInMillis
        }
    }
}
