package com.obnenor.gandalf.plugin

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

private const val TAG = "[Gandalf]"

val List<Any>.jsonString: String
    get() = Gson().toJson(this)

/**
 * A null map serializes as "{}" rather than "null", so callers always get a JSON object.
 */
val Map<String, Any>?.jsonString: String
    get() {
        if (this == null) {
            return "{}"
        }
        return Gson().toJson(this)
    }

/**
 * Returns null instead of throwing when the string is not a JSON object; the failure is logged
 * with the input.
 */
fun Gson.parseMapFromString(json: String): Map<String, Any>? {
    return try {
        fromJson(json, object : TypeToken<Map<String, Any>>() {}.type)
    } catch (e: Exception) {
        Log.e(TAG, "Can't parse map from json string: $json", e)
        null
    }
}
