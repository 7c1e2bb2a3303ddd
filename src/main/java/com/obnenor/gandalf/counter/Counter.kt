package com.obnenor.gandalf.counter

abstract class Counter<T : CounterType>(
    protected val storage: CounterStorage
) {

    /** Increments specific counter. */
    fun increment(counter: T, event: String) {
        // Read-then-write is not atomic, so concurrent increments on one key can lose a count.
        val currentValue = value(event, counter)
        storage.setCounter(event, counter.key, currentValue + 1)
    }

    /** Increments all counters of current type. */
    abstract fun incrementAll(event: String)

    /** Resets specific counter to 0. */
    fun reset(counter: T, event: String) {
        storage.reset(event, counter.key)
    }

    /** Resets the given counter for all events. */
    fun resetAll(counter: T) {
        // Clears the counter across every event that uses its key.
        storage.resetAll(counter.key)
    }

    /** Returns counter value based on it's CounterType. */
    fun value(event: String, counter: T): Int {
        return storage.getCounter(event, counter.key)
    }
}
