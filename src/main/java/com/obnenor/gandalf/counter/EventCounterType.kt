package com.obnenor.gandalf.counter

/**
 * Counts of event occurrences per scope; event positioning is checked against these.
 */
enum class EventCounterType(override val key: String) : CounterType {
    GLOBAL("event_global"),
    SESSION("event_session"),
    VERSION("event_version")
}
