/*
 * Counter that, for one event, increments every ClickCounterType value at once.
 */
package com.obnenor.gandalf.counter

class ClickCounter(storage: CounterStorage) : Counter<ClickCounterType>(storage) {

    override fun incrementAll(event: String) {
        ClickCounterType.values().forEach { increment(it, event) }
    }
}
