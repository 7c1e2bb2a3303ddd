package com.obnenor.gandalf.counter

/**
 * Counts of campaign impressions per scope; GLOBAL and SESSION enforce impression limits.
 */
enum class ImpressionCounterType(override val key: String) : CounterType {
    GLOBAL("impression_global"),
    SESSION("impression_session"),
    VERSION("impression_version")
}
