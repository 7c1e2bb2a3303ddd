/*
 * Converts maps to JSON text and parses JSON into a class, turning a null map into "{}" and a
 * parse failure into a logged null.
 */
package com.obnenor.gandalf.utils.extensions

import com.obnenor.gandalf.utils.Logger
import com.google.gson.Gson

fun Map<String, Any>?.getJsonString(): String {
    return this?.let { Gson().toJson(it) } ?: "{}"
}

fun <T> Gson.parseJsonString(jsonString: String, classOfT: Class<T>): T? {
    return try {
        fromJson(jsonString, classOfT)
    } catch (exception: Exception) {
        Logger.logError("Can't parse json string: $jsonString", exception)

        null
    }
}
