/*
 * Checks session counting and the separation of counter kinds. The first test shows that activity
 * lifecycle changes count sessions only after Gandalf.initialSetup has run, and that a stop/start
 * cycle adds one to both the per-version and the global counters. The second test builds click,
 * impression and event counters over one CounterStorage and checks that they keep separate counts
 * and that resetting one scope leaves the others alone.
 */
package com.obnenor.gandalf.session

import android.app.Activity
import com.obnenor.gandalf.Gandalf
import com.obnenor.gandalf.TestHost
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.counter.ClickCounter
import com.obnenor.gandalf.counter.ClickCounterType
import com.obnenor.gandalf.counter.CounterStorage
import com.obnenor.gandalf.counter.EventCounter
import com.obnenor.gandalf.counter.EventCounterType
import com.obnenor.gandalf.counter.ImpressionCounter
import com.obnenor.gandalf.counter.ImpressionCounterType
import com.obnenor.gandalf.utils.extensions.getVersionName
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    @Test
    fun sessionsAreCountedFromActivityLifecycleOnceStarted() {
        val server = TestHost.server()
        val app = TestHost.app()
        val storage = GeneralStorage(app, app.getVersionName())
        val gandalf = Gandalf(app, "TestGame", "none.json")
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // The predicate is never true, so this only lets pending work run for the given wait.
        TestHost.idleUntil(100) { false }
        // The activity is already resumed but Gandalf is not set up, so no session has been
        // counted.
        assertEquals(0, storage.sessionsPerVersion)

        gandalf.initialSetup()
        TestHost.idleUntil(100) { false }
        assertEquals(1, storage.sessionsPerVersion)

        // Going to the background and back starts a new session, taking both counters from 1 to 2.
        activity.pause().stop()
        activity.start().resume()
        TestHost.idleUntil(100) { false }
        assertEquals(2, storage.sessionsPerVersion)
        assertEquals(2, storage.globalSessionCounter)
        server.stop()
    }

    @Test
    fun counterKindsKeepSeparateCounts() {
        val storage = CounterStorage(TestHost.app())
        val clicks = ClickCounter(storage)
        val impressions = ImpressionCounter(storage)
        // incrementAll raises every scope for the campaign, so GLOBAL, SESSION and VERSION read
        // the same count.
        clicks.incrementAll("promo")
        repeat(2) { impressions.incrementAll("promo") }
        assertEquals(1, clicks.value("promo", ClickCounterType.GLOBAL))
        assertEquals(2, impressions.value("promo", ImpressionCounterType.GLOBAL))
        assertEquals(0, EventCounter(storage).value("promo", EventCounterType.GLOBAL))

        // Resetting SESSION clears only the clicks' session count; VERSION keeps 1, and
        // impressions keep their own session count of 2.
        clicks.resetAll(ClickCounterType.SESSION)
        assertEquals(0, clicks.value("promo", ClickCounterType.SESSION))
        assertEquals(1, clicks.value("promo", ClickCounterType.VERSION))
        assertEquals(2, impressions.value("promo", ImpressionCounterType.SESSION))
    }
}
