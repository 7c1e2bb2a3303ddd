/*
 * Swaps a null or empty string for a lazily computed default.
 */
package com.obnenor.gandalf.utils.extensions

inline fun String?.ifNullOrEmpty(defaultValue: () -> String): String {
    return if (isNullOrEmpty()) defaultValue() else this
}
