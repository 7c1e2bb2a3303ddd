package com.obnenor.gandalf.counter

/**
 * Counts of campaign clicks: overall, per session and per app version.
 */
enum class ClickCounterType(override val key: String) : CounterType {
    GLOBAL("click_global"),
    SESSION("click_session"),
    VERSION("click_version")
}
