/*
 * Returns a client id that is created once as a random UUID string when storage holds an empty
 * one, and read back from storage afterwards.
 */
package com.obnenor.gandalf.utils

import com.obnenor.gandalf.core.GeneralStorage

import java.util.UUID

internal class ClientIdProvider(private val storage: GeneralStorage) {
    init {
        if (storage.clientId.isEmpty()) {
            storage.clientId = UUID.randomUUID().toString()
        }
    }

    fun getClientId(): String {
        return storage.clientId
    }
}
