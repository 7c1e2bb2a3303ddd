/*
 * Checks limited-time offers: how they start from a trigger, how they are given at a spot, how
 * they complete and expire, how they are restored, and how time windows apply. lto() builds an
 * offer started by event "go" and given at one spot, with a duration of 60 and a nested product
 * "p_<name>". gandalf() serves those offers with the spots a to d and waits for content. Tests
 * fire campaign("go"), then read limitedOffers, advance the main looper's clock, send purchases
 * and broadcasts, or start a second Gandalf on the same cache.
 */
package com.obnenor.gandalf

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.model.internal.WeekDay
import com.obnenor.gandalf.model.internal.getCurrentDayOfWeek
import com.obnenor.gandalf.model.internal.getDayIndex
import com.obnenor.gandalf.stub.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Calendar
import java.util.TimeZone

/** Limited-time offers through Gandalf, each on a context made for it; "go" triggers them all. */
@RunWith(RobolectricTestRunner::class)
class LtoTest {
    private lateinit var server: StubServer
    /**
     * Saved so that stop() can restore the default time zone, which the time-window test changes.
     */
    private val zone = TimeZone.getDefault()

    @After
    fun stop() {
        server.stop()
        TimeZone.setDefault(zone)
    }

    /**
     * rest is appended after the info object, so it must begin with a comma. A duration of 60
     * gives an end about 3,600,000 ms away, as the first test checks.
     */
    private fun lto(name: String, spot: String, rest: String = "", type: String = "limited_time_offer") =
        """{"name":"$name","campaign_type":"$type","triggers":[{"id":"go"}],"spots":[{"name":"$spot"}],""" +
            """"tag":{"name":"$name"},"duration":60,"nested_campaigns":[{"name":"n","product_id":"p_$name"}],""" +
            """"info":{"creative":{"type":"screen","info":{"key":"s"}},"promoted_application":{"bundle_id":"com.x"}}$rest}"""

    private fun gandalf(vararg campaigns: String): Gandalf {
        server = TestHost.server("""{"campaigns":[${campaigns.joinToString(",")}],"native_elements":[{"name":"go"},""" +
            """{"name":"a","type":"spot"},{"name":"b","type":"spot"},{"name":"c","type":"spot"},{"name":"d","type":"spot"}],""" +
            """"content":{"g":[{"key":"k","link":"1","tags":["earliest"]}]}}""")
        return Gandalf(TestHost.app(), "test", "none.json").apply {
            initialSetup()
            assertTrue(TestHost.idleUntil { getContentList("g", "k").isNotEmpty() })
        }
    }

    /**
     * Sorted names, so comparisons do not depend on the order of limitedOffers.
     */
    private val Gandalf.offers get() = limitedOffers.map { it.campaignName }.sorted()

    @Test
    fun startsFromTriggerIsGivenForItsSpotAndCompletes() {
        val g = gandalf(lto("o", "a"))
        // Subscribes before completion so that the completion event is captured.
        val completed = g.observeCompleteOfferEvents().test()
        assertNull(g.campaign("a"))
        g.campaign("go")
        val offer = g.limitedOffers.single()
        assertEquals(listOf("o", "a"), listOf(offer.campaignName, offer.spot))
        // 60 × 60,000 = 3,600,000 ms. The lower bound allows up to 10 seconds to pass between
        // launch and this check.
        assertTrue(offer.endTimeMillis - System.currentTimeMillis() in 3_590_000..3_600_000)
        assertEquals("o", g.campaign("a")?.name)
        g.completeOffer("o")
        assertEquals(emptyList<String>(), g.offers)
        assertNull(g.campaign("a"))
        // The completion event reaches the observer only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        completed.assertValue { it.campaignName == "o" }
    }

    @Test
    fun completesOnPurchaseStatusChangeAndExpiry() {
        // "k" is not stopped by its purchase and targets subscription_status "inactive". "o" and
        // "e" use the defaults.
        val g = gandalf(lto("o", "a"), lto("k", "b", ""","is_stopped_by_purchase":false,"subscription_status":"inactive""""),
            lto("e", "c"))
        g.campaign("go")
        assertEquals(listOf("e", "k", "o"), g.offers)
        // Buying p_k leaves "k" running, because is_stopped_by_purchase is false.
        g.trackInApp("p_k", 1.0, "USD")
        assertEquals(listOf("e", "k", "o"), g.offers)
        // Buying p_o completes "o".
        g.trackInApp("p_o", 1.0, "USD")
        assertEquals(listOf("e", "k"), g.offers)
        // An active paid subscription no longer fits "k"'s "inactive" target, so "k" completes.
        g.subscriptionStatus = SubscriptionState.ACTIVE_PAID
        assertEquals(listOf("e"), g.offers)
        // After 59 minutes, "e" is still inside its 60-minute duration.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(59))
        assertEquals(listOf("e"), g.offers)
        // Two more minutes (61 in all) pass its end, and "e" expires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2))
        assertEquals(emptyList<String>(), g.offers)
    }

    @Test
    fun restoredOnNextSessionAndPromotedAppInstallCompletes() {
        val g = gandalf(lto("o", "a"), lto("x", "b", type = "cross_promo_limited_time_offer"))
        g.campaign("go")
        // Offers are stored in the cache file campaigns/lto. The wait makes sure "x" has been
        // written before a second Gandalf reads it.
        val stored = File(TestHost.app().cacheDir, "campaigns/lto")
        assertTrue(TestHost.idleUntil { stored.exists() && stored.readText().contains("\"x\"") })
        val next = Gandalf(TestHost.app(), "test", "none.json")
        // A second Gandalf is built without initialSetup, and an activity is started before the
        // stored offers are checked.
        Robolectric.buildActivity(Activity::class.java).setup()
        assertEquals(listOf("o", "x"), next.offers)
        assertEquals("x", next.campaign("b")?.name)
        // Installing the promoted package com.x completes the cross-promo offer "x", but not "o".
        TestHost.app().sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x")))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("o"), next.offers)
    }

    @Test
    fun offerRelaunchedAfterRestoreAndPurchaseKeepsItsOwnEnd() {
        val g = gandalf(lto("o", "a"))
        g.campaign("go")
        val stored = File(TestHost.app().cacheDir, "campaigns/lto")
        assertTrue(TestHost.idleUntil { stored.exists() && stored.readText().contains("\"o\"") })
        Robolectric.buildActivity(Activity::class.java).setup()
        // An activity is started and 30 minutes pass. Then the purchase completes "o", and "go"
        // launches it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30))
        g.trackInApp("p_o", 1.0, "USD")
        g.campaign("go")
        // 31 more minutes pass (61 since the first launch), yet "o" remains, so the relaunched
        // offer's end is counted from its own start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(31))
        assertEquals(listOf("o"), g.offers)
    }

    @Test
    fun launchRespectsActivationPeriodAndTimeLimitsInTheirTimezone() {
        // GMT+05:00 makes local time differ from UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"))
        val now = System.currentTimeMillis()
        // soon is 10 minutes ahead in local time. endDay is its weekday, which can be the next day
        // when this runs near midnight.
        val soon = Calendar.getInstance().apply { add(Calendar.MINUTE, 10) }
        val day = { d: WeekDay -> d.name.lowercase() }
        val today = getCurrentDayOfWeek()
        val endDay = WeekDay.values().first { getDayIndex(it) == soon.get(Calendar.DAY_OF_WEEK) }
        fun period(start: WeekDay, end: WeekDay, endTime: String) = ""","activation_period":{"start_weekday":"${day(start)}",""" +
            """"start_time":"00:00:00","end_weekday":"${day(end)}","end_time":"$endTime","is_force_stop":true}"""
        // Three days after today, so "out"'s one-day window never contains now.
        val other = WeekDay.values()[(today.ordinal + 3) % 7]
        val sec = now / 1000
        val g = gandalf(
            lto("in", "a", period(today, endDay, SimpleDateFormat("HH:mm:ss").format(soon.time))),
            lto("out", "b", period(other, other, "23:59:59")),
            lto("utc", "c", ""","end_at":${sec + 7200},"finished_at":${sec + 600},"timezone":"utc""""),
            lto("local", "d", ""","end_at":${sec + 7200},"timezone":"local""""))
        g.campaign("go")
        // Only "in" (inside its window) and "utc" launch. "out" is outside its window, and "local"
        // does not start.
        assertEquals(listOf("in", "utc"), g.offers)
        val ends = g.limitedOffers.associate { it.campaignName to it.endTimeMillis }
        // The "utc" offer ends at finished_at converted to milliseconds: (sec + 600) × 1000.
        assertEquals((sec + 600) * 1000, ends["utc"])
        // With is_force_stop, "in" ends at its window's end time, about 10 minutes away, instead
        // of after its 60-minute duration.
        assertTrue(Math.abs(ends.getValue("in") - soon.timeInMillis) < 1000)
    }
}
