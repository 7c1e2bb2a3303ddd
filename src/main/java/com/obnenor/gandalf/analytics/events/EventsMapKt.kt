@file:JvmName("EventsMapKt")

package com.obnenor.gandalf.analytics.events

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The list for a new key is created atomically, so concurrent appends share it; the put restores
 * the key if removeEvents dropped it meanwhile.
 */
fun <T> ConcurrentHashMap<String, CopyOnWriteArrayList<T>>.appendEvent(key: String, item: T) {
    val list: CopyOnWriteArrayList<T> = getOrPut(key) { CopyOnWriteArrayList() }
    list.add(item)
    put(key, list)
}

fun <T> ConcurrentHashMap<String, CopyOnWriteArrayList<T>>.removeEvents(key: String, items: List<*>) {
    val list: CopyOnWriteArrayList<T> = get(key) ?: CopyOnWriteArrayList()
    // An empty or absent list leaves the map unchanged, so no empty entry is written back.
    if (list.isEmpty()) return
    @Suppress("UNCHECKED_CAST")
    list.removeAll(items as Collection<T>)
    // Drops the key once its list is empty so that hasEvents and eventModels stop reporting it.
    if (list.isEmpty()) remove(key) else put(key, list)
}
