/*
 * Sends debug and error messages to the Android log under one tag. The shared isEnabled flag
 * silences both when set to false.
 */
package com.obnenor.gandalf.utils

import android.util.Log

object Logger {
    private const val TAG = "[Gandalf]"

    var isEnabled: Boolean = true

    fun log(message: String) {
        if (!isEnabled) return

        Log.d(TAG, message)
    }

    fun logError(message: String, error: Throwable? = null) {
        if (!isEnabled) return

        if (error != null) {
            Log.e(TAG, message, error)
        } else {
            Log.e(TAG, message)
        }
    }

}
