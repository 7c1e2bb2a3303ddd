/*
 * Runs one end-to-end pass through the GandalfManager singleton against a local HTTP server seeded
 * with a campaigns context. init and setup fetch that context; the test then asks for campaigns by
 * event, presents them in dialogs, clicks them, opens the promo destination, sends a custom event
 * and reads content, limits and products. The steps must run in this order: the current campaign
 * properties are read only after provideCampaignFor has picked a campaign for that event. The
 * impressions and clicks the server stored are checked only after every presentation has run, and
 * results collects each onComplete flag in call order.
 */
package com.obnenor.gandalf.plugin

import android.app.Activity
import android.net.Uri
import android.view.View
import com.google.gson.JsonParser
import com.obnenor.gandalf.R
import com.obnenor.gandalf.TestHost
import com.obnenor.gandalf.plugin.model.GDFCampaignType
import com.obnenor.gandalf.plugin.model.GDFLimits
import com.obnenor.gandalf.plugin.model.campaigns.GDFDestinationType
import com.obnenor.gandalf.plugin.model.campaigns.GDFInAppCampaign
import com.obnenor.gandalf.plugin.model.campaigns.GDFPromoDestination
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Drives the facade as an engine plug-in does: GandalfManager.getInstance() for every call. */
@RunWith(RobolectricTestRunner::class)
class GandalfManagerTest {
    /**
     * Creative fragment shared by both campaigns; its portrait path ends in p.png, which the
     * server answers with a generated image, so the dialogs have something to show.
     */
    private val image = """"creative":{"type":"image","info":{"portrait":"{server}p.png"}}"""
    /**
     * One cross-promo campaign on app_launch and one in-app campaign on shop with two nested
     * products, consumable and non_consumable. product_ids adds a subscription, the limit is seven
     * impressions per session, and news holds two items under the same key n with different tags
     * for the earliest, latest and tag-filter lookups.
     */
    private val server = TestHost.server("""{"campaigns":[
        {"name":"promo","campaign_type":"cross_promo","events":[{"id":"app_launch"}],
         "info":{"promoted_application":{"bundle_id":"com.example.other"},$image}},
        {"name":"offer","campaign_type":"inapp","events":[{"id":"shop"}],"info":{$image},"nested_campaigns":[
         {"name":"a","product_id":"coins_100","type":"consumable"},{"name":"b","product_id":"gold","type":"non_consumable"}]}],
      "product_ids":[{"product_id":"coins_100","type":"consumable"},{"product_id":"premium","type":"subscription"}],
      "native_elements":[{"name":"app_launch"},{"name":"shop"}],"limits":{"impression_per_session_limit":7},
      "content":{"news":[{"key":"n","link":"l1","tags":["earliest"]},{"key":"n","link":"l2","tags":["latest","x"]}]}}""")
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Records isClicked from each onComplete; the expected order is checked after the in-app
     * dialog closes.
     */
    private val results = mutableListOf<Boolean>()
    private val callback = object : GandalfManager.PresentCampaignCallback {
        override fun onComplete(isClicked: Boolean) { results += isClicked }
    }

    /**
     * Stops the HTTP server after each test so its threads and port are not left running.
     */
    @After
    fun tearDown() = server.stop()

    /**
     * Waits until a dialog is showing, returns its decor view and resets ShadowDialog so the next
     * call cannot return the same dialog.
     */
    private fun shown(): View {
        assertTrue(TestHost.idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        return ShadowDialog.getLatestDialog().window!!.decorView.also { ShadowDialog.reset() }
    }

    private fun json(s: String) = JsonParser.parseString(s)

    /**
     * Campaign names of every object the server stored under a model, as a set, so order and
     * repeats do not matter.
     */
    private fun names(model: String) = server.stored(model).map { it.get("campaignName").asString }.toSet()

    @Test
    fun facadeProvidesPresentsOpensTracksAndReads() {
        // The one manager outlives Robolectric's per-test application: forget a client from before.
        GandalfManager::class.java.getDeclaredField("client").apply { isAccessible = true }.set(GandalfManager.getInstance(), null)
        GandalfManager.getInstance().init(activity.application, "TestGame", "none.json")
        // setup fetches the context asynchronously, so the next line polls until the limit of 7
        // arrives before any campaign is requested.
        GandalfManager.getInstance().setup()
        assertTrue(TestHost.idleUntil { GandalfManager.getInstance().limits.impressionPerSession == 7 })

        // Only the promo campaign listens to app_launch, so the result is the cross-promo campaign
        // named promo.
        val promo = GandalfManager.getInstance().provideCampaignFor("app_launch")!!
        assertEquals(GDFCampaignType.CrossPromo to "promo", promo.type to promo.name)
        assertEquals(GDFPromoDestination(GDFDestinationType.Application, "com.example.other"),
            GandalfManager.getInstance().currentCrossPromoCampaign!!.destination)
        GandalfManager.getInstance().presentPromoCampaign(activity, GDFCampaignType.CrossPromo.value, "promo", 5.0, callback)
        shown().findViewById<View>(R.id.imageView).performClick()
        GandalfManager.getInstance().openCampaignDestination(activity, GDFCampaignType.CrossPromo.value)
        assertEquals(Uri.parse("market://details?id=com.example.other"), shadowOf(activity).nextStartedActivity.data)

        assertTrue(GandalfManager.getInstance().provideCampaignFor("shop") is GDFInAppCampaign)
        // Nested campaigns become products: consumable maps to productType 0 and non_consumable to
        // 1, each with an empty productContext.
        assertEquals(json("""[{"productId":"coins_100","productContext":{},"productType":0},
            {"productId":"gold","productContext":{},"productType":1}]"""),
            json(GandalfManager.getInstance().currentInAppCampaign!!.products))
        GandalfManager.getInstance().presentInAppCampaign(activity, "offer", 5.0, callback)
        val inApp = shown()
        inApp.findViewById<View>(R.id.imageView).performClick()
        inApp.findViewById<View>(R.id.btnClose).performClick()
        // Promo click gives true and the in-app image click gives true; the in-app dialog stays
        // open after that click, so the close button reports a second completion, false.
        assertEquals(listOf(true, true, false), results)

        // Params are passed as a JSON string; the server check below expects them stored as a
        // custom_params object with level 3.
        GandalfManager.getInstance().trackCustomEvent("level_up", """{"level": 3}""")
        // Events reach the server asynchronously, so poll. Impressions cover both campaigns and
        // both nested products a and b. Clicks cover only promo and a, the first nested product,
        // because only the in-app image was clicked.
        assertTrue(TestHost.idleUntil {
            server.stored("custom_session_event").any { it.get("event_name").asString == "level_up" &&
                    it.getAsJsonObject("custom_params").get("level").asInt == 3 } &&
                    names("campaign_impression") == setOf("promo", "offer", "a", "b") && names("campaign_click") == setOf("promo", "a")
        })

        // Filtering key n by tag x matches only the second item; previews comes back as an empty
        // list, although the context gave none.
        assertEquals(json("""[{"key":"n","link":"l2","previews":[],"tags":["latest","x"]}]"""),
            json(GandalfManager.getInstance().getContentList("news", "n", listOf("x"))))
        // Both items share key n: earliest gives l1, and latest gives the item whose tags are
        // returned as a JSON array string.
        assertEquals("l1", GandalfManager.getInstance().getEarliestContent("news", "n")!!.link)
        assertEquals("""["latest","x"]""", GandalfManager.getInstance().getLatestContent("news", "n")!!.tags)
        // Only impression_per_session_limit was set; the other fields read 0.0, except the fifth,
        // which reads Int.MAX_VALUE.
        assertEquals(GDFLimits(0.0, 0.0, 0.0, 0.0, Int.MAX_VALUE, 7), GandalfManager.getInstance().limits)
        // Only the consumable from product_ids appears here, not the nested gold; the subscription
        // list holds premium with no productType field.
        assertEquals(json("""[{"productId":"coins_100","productContext":{},"productType":0}]"""),
            json(GandalfManager.getInstance().inAppProducts))
        assertEquals(json("""[{"productId":"premium","productContext":{}}]"""),
            json(GandalfManager.getInstance().subscriptionProducts))
    }
}
