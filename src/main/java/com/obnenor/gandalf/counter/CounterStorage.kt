/*
 * Stores integer counters in a private SharedPreferences file, one entry per event and counter
 * pair under the key "event.counter", read with a default of 0. Resets write 0 back instead of
 * removing the entry, so reset keys remain in the file.
 */
package com.obnenor.gandalf.counter

import android.content.Context
import android.content.SharedPreferences

class CounterStorage(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private fun counterKey(event: String, counter: String): String = "$event.$counter"

    private fun reset(key: String) {
        setCounter(key, DEFAULT_COUNTER_VALUE)
    }

    private fun setCounter(key: String, value: Int) {
        prefs.edit().putInt(key, value).apply()
    }

    fun getCounter(event: String, counter: String): Int {
        return prefs.getInt(counterKey(event, counter), DEFAULT_COUNTER_VALUE)
    }

    fun reset(event: String, counter: String) {
        reset(counterKey(event, counter))
    }

    fun resetAll(counter: String) {
        val keys = prefs.all
        keys.forEach {
            // Matches by substring anywhere in "event.counter", so it also hits keys whose event
            // name contains the counter name.
            if (it.key.contains(counter)) {
                reset(it.key)
            }
        }
    }

    fun setCounter(event: String, counter: String, value: Int) {
        setCounter(counterKey(event, counter), value)
    }

    companion object {
        private const val DEFAULT_COUNTER_VALUE = 0
        private const val PREFS_NAME = "gandalf.counter.prefs"
    }
}
