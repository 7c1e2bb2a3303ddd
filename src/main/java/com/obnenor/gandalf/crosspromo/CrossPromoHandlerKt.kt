@file:JvmName("CrossPromoHandlerKt")

package com.obnenor.gandalf.crosspromo

import com.obnenor.gandalf.model.Impression
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

// region Dict
val Impression.mapRepresentation: Map<String, String>
    get() {
        val gson = Gson()
        val type = object : TypeToken<Map<String, Any>>() {}.type
        @Suppress("UNCHECKED_CAST")
        val map = gson.fromJson<Any>(gson.toJson(this), type) as Map<String, Any>
        // Every value is stringified, so nested objects become their toString form and a JSON null
        // becomes "null".
        return map.map { it.key to "${it.value}" }.toMap()
    }
// endregion
