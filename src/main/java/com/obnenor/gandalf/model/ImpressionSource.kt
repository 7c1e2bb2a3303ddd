/*
 * Identifies an impression's origin by name and type, event or placement, each type carrying a raw
 * string form.
 */
package com.obnenor.gandalf.model

data class ImpressionSource(
    val name: String,
    val type: SourceType
) {
    enum class SourceType(val rawValue: String) {
        EVENT("event"),
        PLACEMENT("placement")
    }
}
