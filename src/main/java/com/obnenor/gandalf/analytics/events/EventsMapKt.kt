@file:JvmName("EventsMapKt")

package com.obnenor.gandalf.analytics.events

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Get, add and put are separate steps, so two threads appending to a new key at once can each
 * create a list and one event can be lost.
 */
fun <T> ConcurrentHashMap<String, CopyOnWriteArrayList<T>>.appendEvent(key: String, item: T) {
    val list: CopyOnWriteArrayList<T> = get(key) ?: CopyOnWriteArrayList()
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
