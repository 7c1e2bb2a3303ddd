/*
 * Counter whose incrementAll bumps each ImpressionCounterType value for the given event by one.
 */
package com.obnenor.gandalf.counter

class ImpressionCounter(storage: CounterStorage) : Counter<ImpressionCounterType>(storage) {

    override fun incrementAll(event: String) {
        ImpressionCounterType.values().forEach { increment(it, event) }
    }
}
