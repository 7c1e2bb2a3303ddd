/*
 * Checks that tracked events reach the server as stored analytics records with the right counters,
 * statuses and data. gandalf() builds a Gandalf against the running server. Unless loaded is
 * false, it waits until inappProducts is filled, which shows CONTEXT has loaded. stored() waits
 * until the server holds at least the given number of records of a model, then returns them all.
 * Each test starts its own server with CONTEXT, holding an inapp campaign "promo" and a
 * subscription campaign "sub", each with a nested product, plus a rewarded video "video".
 */
package com.obnenor.gandalf.analytics

import com.obnenor.gandalf.Gandalf
import com.obnenor.gandalf.TestHost
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.stub.StubServer
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTrackerTest {
    /**
     * Set by each test before gandalf() or stored() reads it.
     */
    private lateinit var server: StubServer

    private fun gandalf(loaded: Boolean = true) = Gandalf(TestHost.app(), "test", "none.json").apply {
        initialSetup()
        if (loaded) assertTrue(TestHost.idleUntil { inappProducts.isNotEmpty() })
    }

    /**
     * Fails with a "model xcount" message if fewer records arrive within five seconds.
     */
    private fun stored(model: String, count: Int): List<JsonObject> {
        assertTrue("$model x$count", TestHost.idleUntil { server.stored(model).size >= count })
        return server.stored(model)
    }

    /**
     * Both helpers return null when the key is absent.
     */
    private fun JsonObject.str(key: String) = get(key)?.asString
    private fun JsonObject.int(key: String) = get(key)?.asInt

    @Test
    fun campaignEventsArriveWithCountersAndStatuses() {
        server = TestHost.server(CONTEXT)
        val g = gandalf()
        // The trial status set before the first impression shows up as "trial" in each record.
        g.subscriptionStatus = SubscriptionState.ACTIVE_TRIAL
        assertNotNull(g.campaign("show_promo"))
        assertNotNull(g.campaign("show_sub"))
        g.trackImpression(CampaignType.INAPP)
        g.trackClick(CampaignType.INAPP)
        g.trackInApp("p1", 1.5, "USD")
        g.trackSubscriptionActivation(false, "month", "4.99", "EUR")
        g.trackAppLaunch()
        assertEquals(null, g.campaign("no_such_event", mapOf("level" to 1)))

        // The impression of a campaign with nested products goes for the child campaign too.
        val impressions = stored("campaign_impression", 2)
        assertEquals(setOf("promo", "promo_p1"), impressions.map { it.str("campaignName") }.toSet())
        for (it in impressions) {
            // Every counter is 1, because this is the first impression of the campaign, its type
            // and its event.
            assertEquals(1, it.int("impressionNumber"))
            assertEquals(1, it.int("campaignTypeImpressionNumber"))
            assertEquals("show_promo", it.str("eventName"))
            assertEquals(1, it.int("eventNumber"))
            assertEquals("trial", it.str("subscriptionStatus"))
            // The status is still "free", since the purchase is tracked only after the impression.
            assertEquals("free", it.str("inAppStatus"))
            assertFalse(it.get("isDefaultConfig").asBoolean)
        }
        val click = stored("campaign_click", 1).single()
        assertEquals("promo", click.str("campaignName"))
        assertEquals(1, click.int("impressionNumber"))

        val inApp = stored("inapp_purchase", 1).single()
        // The purchase is credited to "promo", the campaign whose product p1 was bought.
        assertEquals(listOf("promo", "p1", "1.5", "USD", "free"),
            listOf("campaignName", "product_id", "price", "currency", "inAppStatus").map { inApp.str(it) })
        // The product picks the child campaign of the subscription campaign.
        val paid = stored("paid_subscription_activation", 1).single()
        assertEquals(listOf("sub_month", "month", "4.99", "EUR", "show_sub", "paying"),
            listOf("campaignName", "product_id", "price", "currency", "eventName", "inAppStatus").map { paid.str(it) })
        // Zero, because "sub" was picked but never had an impression tracked.
        assertEquals(0, paid.int("impressionNumber"))

        val launch = stored("app_launch", 1).single()
        assertEquals("trial", launch.str("subscriptionStatus"))
        // After the p1 purchase, the in-app status has turned to "paying".
        assertEquals("paying", launch.str("inAppStatus"))

        val invalid = stored("invalid_native_element", 1).single()
        assertEquals("no_such_event", invalid.str("name"))
        // The unknown event is reported with the names of its params.
        assertEquals("level", invalid.getAsJsonArray("parameters")[0].asString)
    }

    @Test
    fun adsImpressionsAndFailuresArriveWithTheirData() {
        server = TestHost.server(CONTEXT)
        val g = gandalf()
        assertNotNull(g.campaign("show_video"))
        g.trackImpression(CampaignType.REWARDED_VIDEO,
            mapOf("adunit_id" to "unit1", "network_name" to "net1", "publisher_revenue" to 0.5))
        // An adUnitId key marks AppLovin data, of which only the unit and network are kept.
        g.trackImpression(CampaignType.REWARDED_VIDEO,
            mapOf("adUnitId" to "unit2", "networkName" to "net2", "publisher_revenue" to 0.7))
        g.trackImpressionFail(CampaignType.REWARDED_VIDEO, "No Ads")

        // Sorted by impressionNumber, because arrival order is not fixed.
        val ads = stored("ads_impression", 2).sortedBy { it.int("impressionNumber") }
        assertEquals(listOf("video", "unit1", "net1"), listOf("campaignName", "adUnitId", "networkName").map { ads[0].str(it) })
        assertEquals(0.5, ads[0].get("publisherRevenue").asDouble, 1e-6)
        assertEquals(listOf(1, 2), ads.map { it.int("impressionNumber") })
        assertEquals(listOf("unit2", "net2"), listOf("adUnitId", "networkName").map { ads[1].str(it) })
        assertEquals(null, ads[1].get("publisherRevenue"))

        val fail = stored("impression_fail", 1).single()
        assertEquals(listOf("video", "No Ads", "show_video", "free"),
            listOf("campaignName", "reason", "eventName", "subscriptionStatus").map { fail.str(it) })
        // The failure carries number 2, following the two impressions tracked before it.
        assertEquals(2, fail.int("impressionNumber"))
    }

    @Test
    fun eventsTrackedWhileServerIsDownArriveOnceItIsBack() {
        server = TestHost.server(CONTEXT)
        // Stopped right after starting, so every delivery in this run fails.
        server.stop()
        val g = gandalf(loaded = false)
        g.trackSessionStart()
        g.trackCustomEvent("level_up", mapOf("level" to 3))
        g.trackSessionStop()
        g.trackSessionStart()
        // The condition is never true, so this just idles about 1.5 seconds while the failed
        // attempts happen.
        TestHost.idleUntil(1500) { false }

        server.start()
        // The restarted server is pointed at directly, because TestHost.server() is not called
        // again.
        System.setProperty("gandalf.url.prod", server.url)
        // The next run sends what this one left behind.
        val next = gandalf(loaded = false)
        val events = stored("custom_session_event", 4)
        assertEquals(listOf("sessionStart", "level_up", "sessionStop", "sessionStart"), events.map { it.str("event_name") })
        assertEquals(3, events[1].getAsJsonObject("custom_params").int("level"))
        // Events share the id of their session; a new session start gets a new one.
        assertEquals(1, events.take(3).map { it.str("session_id") }.toSet().size)
        assertTrue(events[3].str("session_id") != events[0].str("session_id"))
        assertFalse(events[0].str("session_id").isNullOrEmpty())

        // Sent events are gone from storage: a later delivery does not repeat them.
        next.trackAppLaunch()
        stored("app_launch", 1)
        // Still 4 after the next delivery: the session events are not sent twice.
        assertEquals(4, server.stored("custom_session_event").size)
    }

    /**
     * CONTEXT is the context every test here serves: product p1 and the three campaigns.
     */
    private companion object {
        val CONTEXT = """{"product_ids": [{"product_id": "p1", "type": "consumable"}], "campaigns": [
            {"name": "promo", "campaign_type": "inapp", "events": [{"id": "show_promo"}],
             "nested_campaigns": [{"name": "promo_p1", "product_id": "p1"}],
             "info": {"creative": {"type": "screen", "info": {"key": "k"}}}},
            {"name": "sub", "campaign_type": "subscription", "events": [{"id": "show_sub"}],
             "nested_campaigns": [{"name": "sub_month", "product_id": "month"}],
             "info": {"creative": {"type": "screen", "info": {"key": "k"}}}},
            {"name": "video", "campaign_type": "rewarded_video", "events": [{"id": "show_video"}]}]}"""
    }
}
