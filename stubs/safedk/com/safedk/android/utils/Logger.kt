/*
 * Stand-in for SafeDK's com.safedk.android.utils.Logger, which no registry serves. Only the member
 * the SDK calls (d) is here; it writes the message to logcat.
 */
package com.safedk.android.utils

import android.util.Log

object Logger {
    private const val TAG = "SafeDK"

    @JvmStatic
    fun d(message: String): Int = Log.d(TAG, message)
}
