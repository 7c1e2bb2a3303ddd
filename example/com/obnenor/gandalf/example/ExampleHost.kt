/*
 * Runs the SDK end to end under Robolectric against a StubServer. The test sets the server's
 * context JSON and the "gandalf.url.prod" property, then initialises GandalfManager with a host
 * activity and waits for the campaigns context to be cached. It then asks for campaigns, presents
 * and taps a cross-promo dialog, tracks a purchase and a custom event, and reads content and
 * limits. Each asynchronous step is polled with waitFor. The test ends once the server has stored
 * all expected event models.
 */
package com.obnenor.gandalf.example

import android.app.Activity
import android.os.Looper
import android.widget.ImageView
import com.obnenor.gandalf.R
import com.obnenor.gandalf.plugin.GandalfManager
import com.obnenor.gandalf.plugin.model.GDFCampaignType
import com.obnenor.gandalf.stub.StubServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The example: a small host app under Robolectric that drives the SDK the way an engine plug-in
 * does, through GandalfManager.getInstance(), against the stand-in server.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleHost {

    /**
     * An empty activity whose application and cache directory the SDK runs on.
     */
    class HostActivity : Activity()

    /**
     * Polls for up to 10 seconds. Each pass idles the paused main looper, so work posted to the
     * main thread (such as RxJava results observed there) runs, then sleeps 20 ms to let io
     * threads progress. On timeout, check throws IllegalStateException naming what was awaited.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "Timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun run() {
        val server = StubServer("{}")
        server.start()
        // The context is set after start, and each "{server}" in it is replaced with the server's
        // own URL, so links in the campaigns point back at it.
        server.contextJson = File("example/server_context.json").readText().replace("{server}", server.url)
        // This must be set before init and setup, because Environment.url reads the property on
        // every access.
        System.setProperty("gandalf.url.prod", server.url)
        println("Stand-in server at ${server.url}")

        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        GandalfManager.getInstance().init(activity.application, "ExampleGame", "gandalf_config.json")
        GandalfManager.getInstance().setup()
        // Campaign requests are only made once the fetched context has been written under the
        // cache directory.
        waitFor("the campaigns context") { File(activity.cacheDir, "campaigns/context").exists() }
        println("Campaigns context loaded")

        for (event in listOf("app_launch", "level_complete", "unknown_event")) {
            val campaign = GandalfManager.getInstance().provideCampaignFor(event)
            // Prints null when no campaign is chosen for the event.
            println("provideCampaignFor($event) -> ${campaign?.let { "${it.name} (type ${it.type})" }}")
        }
        println("Current cross-promo campaign: ${GandalfManager.getInstance().currentCrossPromoCampaign?.destination}")

        // Written by the callback, read after the click.
        var result: Boolean? = null
        GandalfManager.getInstance().presentPromoCampaign(activity, GDFCampaignType.CrossPromo.value,
                "promo_other_game", 5.0, object : GandalfManager.PresentCampaignCallback {
            override fun onComplete(isClicked: Boolean) {
                result = isClicked
            }
        })
        // The dialog is shown asynchronously, so the test polls until the latest dialog is
        // showing.
        waitFor("the promo dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        println("Dialog presented: promo image shown")
        ShadowDialog.getLatestDialog().findViewById<ImageView>(R.id.imageView).performClick()
        // Prints null if the callback has not run by then.
        println("Player tapped the promo, callback onComplete(isClicked=$result)")
        GandalfManager.getInstance().openCampaignDestination(activity, GDFCampaignType.CrossPromo.value)
        // nextStartedActivity is the intent Robolectric recorded; its data is the opened URI, or
        // null if nothing was started.
        println("Opened destination: ${shadowOf(activity).nextStartedActivity?.data}")

        GandalfManager.getInstance().trackInApp("coins_100", "0.99", "USD")
        GandalfManager.getInstance().trackCustomEvent("level_complete", "{\"level\": 3}")
        println("Content news/update: ${GandalfManager.getInstance().getContentList("news", "update")}")
        println("Latest content: ${GandalfManager.getInstance().getLatestContent("news", "update")?.link}")
        println("Limits: ${GandalfManager.getInstance().limits}")

        // These are the models AnalyticsTracker stores impressions, clicks, in-app purchases and
        // custom session events under. Delivery is asynchronous, so the test waits for all of
        // them.
        waitFor("the tracked events at the server") {
            server.storedModels().containsAll(listOf("campaign_impression", "campaign_click", "inapp_purchase", "custom_session_event"))
        }
        for (model in server.storedModels()) {
            println("Server stored under '$model': ${server.stored(model)}")
        }
        server.stop()
    }
}
