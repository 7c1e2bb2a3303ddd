package com.obnenor.gandalf.counter

/**
 * A counter scope. All counters share one preferences file keyed as "$event.$key", so every key
 * must be unique across the counter kinds.
 */
interface CounterType {
    /**
     * Changing a key orphans the counts already saved under the old one.
     */
    val key: String
}
