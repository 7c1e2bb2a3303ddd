/*
 * Joins two path parts with a slash without checking either part for slashes already present.
 */
package com.obnenor.gandalf.utils

internal fun String.appendPath(path: String): String {
    return this + "/" + path
}
