/*
 * On any broadcast it builds a GeneralStorage from the context and the app's version name and
 * removes the stored auth token. A null context does nothing.
 */
package com.obnenor.gandalf.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.utils.extensions.getVersionName

internal class LocaleChangeReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        context?.let {
            val storage =
                GeneralStorage(it, it.getVersionName())
            storage.removeAuthToken()
        }
    }
}
