/*
 * Keeps unsent analytics events as one EventsMap under a single key in an analytics folder of the
 * cache directory, loaded and saved whole.
 */
package com.obnenor.gandalf.analytics

import android.content.Context
import com.obnenor.gandalf.analytics.events.EventsMap
import com.obnenor.gandalf.utils.FileStorage
import com.obnenor.gandalf.utils.appendPath
import com.google.gson.Gson

internal class AnalyticsStorage(
	context: Context
) : FileStorage(
	context.cacheDir.absolutePath.appendPath("analytics")
) {
	override val gson = Gson()

	/**
	 * Returns an empty EventsMap when load returns null.
	 */
	fun getUnsentEvents(): EventsMap = load(EventsMap::class.java, EVENTS_KEY) ?: EventsMap()

	fun save(events: EventsMap) {
		// Only writes lock this instance; getUnsentEvents reads without the lock.
		synchronized(this) {
			save(events, EVENTS_KEY)
		}
	}

	private companion object {
		private const val EVENTS_KEY = "analytics_events"
	}
}
