/*
 * Keeps per-name activation records for LTO offers in a private SharedPreferences file: a lifetime
 * activation count, a per-period count, and the last activation and completion times in
 * milliseconds. Each value defaults to 0 when absent, and each key is a prefix plus the name, such
 * as "counter.summer".
 */
package com.obnenor.gandalf.core.lto

import android.content.Context
import android.content.SharedPreferences

internal class LtoPrefsStorage(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    fun getActivationCounter(name: String): Int {
        return prefs.getInt("counter.$name", 0)
    }

    fun getActivationPerPeriodCounter(name: String): Int {
        return prefs.getInt("periodCounter.$name", 0)
    }

    fun getLastActivationTime(name: String): Long {
        return prefs.getLong("activateTime.$name", 0)
    }

    fun getLastCompletionTime(name: String): Long {
        return prefs.getLong("completeTime.$name", 0)
    }

    /**
     * Both counts rise together, but only the per-period one has a reset here, so the lifetime
     * count keeps growing; each apply is a separate asynchronous commit.
     */
    fun incrementActivationCounter(name: String) {
        prefs.edit().putInt("counter.$name", getActivationCounter(name) + 1).apply()
        prefs.edit().putInt("periodCounter.$name", getActivationPerPeriodCounter(name) + 1).apply()
    }

    fun resetActivationPerPeriodCounter(name: String) {
        prefs.edit().putInt("periodCounter.$name", 0).apply()
    }

    fun setLastActivationTime(name: String, millis: Long) {
        prefs.edit().putLong("activateTime.$name", millis).apply()
    }

    fun setLastCompletionTime(name: String, millis: Long) {
        prefs.edit().putLong("completeTime.$name", millis).apply()
    }

    companion object {
        private const val PREFS_NAME = "gandalf.lto.prefs"
    }
}
