/*
 * Counter that, for one event, increments every EventCounterType value at once.
 */
package com.obnenor.gandalf.counter

class EventCounter(storage: CounterStorage) : Counter<EventCounterType>(storage) {

    override fun incrementAll(event: String) {
        EventCounterType.values().forEach { increment(it, event) }
    }
}
