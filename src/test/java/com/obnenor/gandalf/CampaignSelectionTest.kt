/*
 * Checks which campaign Gandalf.campaign returns for an event name and params. Each test serves a
 * context JSON holding only the campaigns it needs, plus one shared content group. It builds a
 * Gandalf on that context and waits until the content has loaded. It then calls pick and compares
 * the returned campaign names. Between picks, tests change statuses, track purchases, impressions
 * and clicks, or fire triggers, to show how each of these moves the choice.
 */
package com.obnenor.gandalf

import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.config.AuthorizationStatus
import com.obnenor.gandalf.model.config.SubscriptionState
import com.obnenor.gandalf.stub.StubServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Campaign selection through Gandalf.campaign(event, params), each rule on a context made for it. */
@RunWith(RobolectricTestRunner::class)
class CampaignSelectionTest {
    /**
     * Assigned by gandalf() and read by stop() after every test, so each test must call gandalf()
     * before it ends.
     */
    private lateinit var server: StubServer

    @After
    fun stop() = server.stop()

    /** A Gandalf that has loaded [campaigns] (plus the [extra] context keys) from the stand-in server. */
    private fun gandalf(campaigns: List<String>, extra: String = "", config: String = "none.json"): Gandalf {
        // The content always holds group "g" with two items under key "k": link "1" tagged
        // "earliest" and link "2" tagged "latest" and "x". The load wait and the content test both
        // rely on these. extra is spliced in after the content object, so it must begin with a
        // comma.
        server = TestHost.server("""{"campaigns":[${campaigns.joinToString(",")}],"content":{"g":[""" +
            """{"key":"k","link":"1","tags":["earliest"]},{"key":"k","link":"2","tags":["latest","x"]}]}$extra}""")
        // initialSetup starts loading, and idleUntil runs the main looper so the loaded content
        // becomes visible. The test fails here if the content is not loaded within the five-second
        // default.
        return Gandalf(TestHost.app(), "test", config).apply {
            initialSetup()
            assertTrue(TestHost.idleUntil { getContentList("g", "k").isNotEmpty() })
        }
    }

    /**
     * rest is raw JSON fields with no braces. The type defaults to "rewarded_video", which is why
     * trackImpression(REWARDED_VIDEO) counts against these campaigns.
     */
    private fun c(name: String, rest: String, type: String = "rewarded_video") =
        """{"name":"$name","campaign_type":"$type",$rest}"""

    /**
     * Yields only the chosen campaign's name, or null when no campaign matches.
     */
    private fun Gandalf.pick(event: String, params: Map<String, Any?>? = null) = campaign(event, params)?.name

    @Test
    fun matchesEventIdParamsPositionsOrPlacement() {
        val g = gandalf(listOf(
            c("p", """"events":[{"id":"lvl","params":[{"name":"n","type":"int","operation":">=","value":3}]}]"""),
            c("pos", """"events":[{"id":"tap","global":{"in_list":[2],"from_value":4,"period":2}}]"""),
            c("pl", """"placements":["shop"]""")))
        // Missing params and n=2 both fail the rule ">= 3"; only n=3 selects "p".
        assertEquals(listOf(null, null, "p"), listOf(null, mapOf("n" to 2), mapOf("n" to 3)).map { g.pick("lvl", it) })
        // Six "tap" calls show the position rule at work. Call 2 matches through in_list. From
        // call 4 on, every second call matches (4 and 6). Calls 1, 3 and 5 get nothing.
        assertEquals(listOf(null, "pos", null, "pos", null, "pos"), (1..6).map { g.pick("tap") })
        // A placement name is asked for just like an event name.
        assertEquals("pl", g.pick("shop"))
        assertNull(g.pick("other"))
    }

    @Test
    fun targetsFollowStatusesPurchasesAndReferrer() {
        val g = gandalf(listOf(
            c("s", """"events":[{"id":"e1"}],"subscription_status":"active""""),
            c("a", """"events":[{"id":"e2"}],"social_authorization_status":"authorized""""),
            c("i", """"events":[{"id":"e3"}],"inapp_status":"free""""),
            c("pu", """"events":[{"id":"e4"}],"include_if_any_purchased":[{"key":"gem"}]"""),
            c("r", """"events":[{"id":"e5"}],"include_referrer_ids":[{"key":"ref"}]""")))
        val events = listOf("e1", "e2", "e3", "e4", "e5")
        // With default statuses, only the "inapp_status free" campaign matches.
        assertEquals(listOf(null, null, "i", null, null), events.map { g.pick(it) })
        g.subscriptionStatus = SubscriptionState.ACTIVE_TRIAL
        g.authorizationStatus = AuthorizationStatus.AUTHORIZED
        g.trackInApp("gem", 1.0, "USD")
        g.referrerId = "ref"
        // The trial subscription satisfies "active" and the "gem" purchase satisfies
        // include_if_any_purchased. The same purchase ends the free in-app status, so "i" drops
        // out.
        assertEquals(listOf("s", "a", null, "pu", "r"), events.map { g.pick(it) })
    }

    @Test
    fun impressionsAndClicksCountAgainstTheRequestedCampaign() {
        val g = gandalf(listOf(
            c("im", """"events":[{"id":"a"}],"impression_limit":{"session":1}"""),
            c("cl", """"events":[{"id":"b"}],"click_limit":1""")))
        assertEquals("im", g.pick("a"))
        // The impression counts against "im", the campaign last picked. Its session limit of 1
        // then blocks it.
        g.trackImpression(CampaignType.REWARDED_VIDEO)
        assertNull(g.pick("a"))
        assertEquals("cl", g.pick("b"))
        // Likewise, one click uses up "cl"'s click_limit of 1.
        g.trackClick(CampaignType.REWARDED_VIDEO)
        assertNull(g.pick("b"))
    }

    @Test
    fun globalIntervalCountsEventImpressionsAndSparesRequiredTypes() {
        val g = gandalf(listOf(c("x", """"events":[{"id":"x"}],"placements":["px"]"""),
            c("y", """"events":[{"id":"y"}],"info":{"banner_position":"top"}""", "banner")),
            ""","limits":{"global_interval":100,"required_campaign_types":["banner"]}""")
        // Taken through placement "px", this pick's impression does not start the global interval,
        // so "x" is still given for event "x" next.
        assertEquals("x", g.pick("px"))
        g.trackImpression(CampaignType.REWARDED_VIDEO)
        assertEquals("x", g.pick("x"))
        g.trackImpression(CampaignType.REWARDED_VIDEO)
        // The impression that follows an event pick starts the global_interval of 100, so "x" is
        // held back.
        assertNull(g.pick("x"))
        // "y" is a banner, which is listed in required_campaign_types, so the interval does not
        // hold it back.
        assertEquals("y", g.pick("y"))
    }

    @Test
    fun defaultCampaignsServeWhenNoneLoadedAndUnknownEventsAreReported() {
        // No campaigns are served, yet with config "gandalf_config.json" the default campaign
        // "default_welcome" answers "app_launch".
        val g = gandalf(emptyList(), config = "gandalf_config.json")
        assertEquals("default_welcome", g.pick("app_launch"))
        g.update()
        // Waits until the latest context request sent to the server contains a "notification"
        // string.
        assertTrue(TestHost.idleUntil { "\"notification\"" in server.contextRequests.last().toString() })
        assertNull(g.pick("level_complete", mapOf("level" to 1)))
        assertNull(g.pick("nope"))
        assertTrue(TestHost.idleUntil { server.stored("invalid_native_element").isNotEmpty() })
        // Only "nope" is reported: "level_complete" yields no campaign yet is not reported as
        // invalid.
        assertEquals(listOf("nope"), server.stored("invalid_native_element").map { it["name"].asString })
    }

    @Test
    fun promoForInstalledAppIsNotRelevant() {
        val promo = """"events":[{"id":"e"}],"info":{"promoted_application":{"bundle_id":"%s"},""" +
            """"creative":{"type":"hardcoded","info":{"key":"k"}}}"""
        val g = gandalf(listOf(c("own", promo.format(TestHost.app().packageName), "cross_promo"),
            c("other", promo.format("com.other"), "cross_promo")))
        // The campaign promoting the host's own package is skipped, so only the other app's promo
        // is chosen.
        assertEquals("other", g.pick("e"))
    }

    @Test
    fun ltoOfferIsGivenOnlyWhileActiveAtItsSpot() {
        val g = gandalf(listOf(c("lto", """"placements":["p"],"triggers":[{"id":"go"}],"spots":[{"name":"spot"}],""" +
            """"tag":{"name":"t"},"duration":10,"info":{"promoted_link":"l","creative":{"type":"hardcoded","info":{"key":"k"}}}""",
            "external_limited_time_offer")), ""","native_elements":[{"name":"spot","type":"spot"}]""")
        // Before the trigger, neither the spot nor the placement gives the offer. The trigger "go"
        // itself also returns null, while starting the offer.
        assertEquals(listOf(null, null, null), listOf("spot", "p", "go").map { g.pick(it) })
        assertEquals("lto", g.limitedOffers.single().campaignName)
        // Once active, the offer is given both at its spot and at its placement.
        assertEquals(listOf("lto", "lto"), listOf("spot", "p").map { g.pick(it) })
    }

    @Test
    fun contentProductsLastImpressionAndLimits() {
        // The extra context adds a global_interval of 5 and two products: one consumable and one
        // subscription.
        val g = gandalf(listOf(c("v", """"events":[{"id":"e"}]""")), ""","limits":{"global_interval":5},""" +
            """"product_ids":[{"product_id":"c","type":"consumable"},{"product_id":"s","type":"subscription"}]""")
        assertEquals(listOf("1", "2"), g.getContentList("g", "k").map { it.link })
        // Passing tags ["x"] keeps only the items carrying that tag, here link "2".
        assertEquals(listOf("2"), g.getContentList("g", "k", listOf("x")).map { it.link })
        // Latest and earliest follow the "latest" and "earliest" tags, not the list order.
        assertEquals(listOf("2", "1"), listOf(g.getLatestContent("g", "k")?.link, g.getEarliestContent("g", "k")?.link))
        // Products split by type: "consumable" goes to inappProducts and "subscription" to
        // subscriptionProducts.
        assertEquals(listOf("c"), g.inappProducts.map { it.productId })
        assertEquals(listOf("s"), g.subscriptionProducts.map { it.productId })
        assertFalse(g.hasProcessedPurchase("c"))
        g.trackInApp("c", 1.0, "USD")
        assertTrue(g.hasProcessedPurchase("c"))
        val campaign = g.campaign("e")!!
        g.trackImpression(CampaignType.REWARDED_VIDEO)
        val impression = g.getLastImpression(campaign, "e")!!
        // As the first impression of the first "e" event, it is numbered 1 with event number 1.
        assertEquals(listOf<Any>(1, 1, "e"), listOf(impression.impressionNumber, impression.eventNumber, impression.eventName))
        assertEquals(5.0, g.limits.globalInterval!!, 0.0)
    }
}
