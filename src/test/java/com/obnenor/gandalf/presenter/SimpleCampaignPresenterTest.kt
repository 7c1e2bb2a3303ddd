/*
 * Exercises SimpleCampaignPresenter directly, using campaigns parsed by Gson from small JSON
 * snippets and creative images served by a local HTTP server. Each test presents into a real
 * activity, waits for the dialog, inspects its views and drives clicks or main-looper time.
 * Meanwhile the callback records impression, click, close and failure events in order. Covered
 * cases are the close-button timeout, popup styling from a theme and background, in-app product
 * clicks, a notification replacing an open dialog, and failed image loads.
 */
package com.obnenor.gandalf.presenter

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.google.gson.Gson
import com.obnenor.gandalf.R
import com.obnenor.gandalf.TestHost
import com.obnenor.gandalf.model.CampaignType
import com.obnenor.gandalf.model.CampaignsContext
import com.obnenor.gandalf.model.InAppCampaign
import com.obnenor.gandalf.model.NotificationCampaign
import com.obnenor.gandalf.model.PromoApp
import com.obnenor.gandalf.model.PromoCampaign
import com.obnenor.gandalf.model.PromoDestination
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SimpleCampaignPresenterTest {
    /**
     * The context is empty; only the .png GET path is used, to serve creative images.
     */
    private val server = TestHost.server("{}")
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = mutableListOf<String>()
    private val callback = object : CampaignPresenterCallback {
        override fun onCampaignClose(type: CampaignType) { events += "close" }
        override fun onCampaignClick(type: CampaignType) { events += "click" }
        override fun onCampaignImpression(type: CampaignType, data: Map<String, Any>?) { events += "impression" }
        override fun onCampaignImpressionFail(campaignType: CampaignType, reason: String) { events += "fail:$reason" }
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Wraps one campaign named c in a CampaignsContext and casts the single parsed campaign, so
     * the snippet's campaign_type must produce the requested class.
     */
    private fun <T> campaign(json: String) = Gson().fromJson("""{"campaigns":[{"name":"c",$json}]}""",
        CampaignsContext::class.java).campaigns!!.single() as T

    /**
     * Image creative whose portrait URL points at the server, with close_button_show_timeout and
     * an optional background fragment appended inside info.
     */
    private fun image(image: String, timeout: Int, background: String = "") =
        """"creative":{"type":"image","info":{"portrait":"${server.url}$image","close_button_show_timeout":$timeout}$background}"""

    private fun promo(timeout: Int, background: String = "", path: String = "p.png") = campaign<PromoCampaign>(
        """"campaign_type":"cross_promo","info":{"promoted_application":{"bundle_id":"com.example.other"},
        ${image(path, timeout, background)}}""")

    /**
     * Waits for a showing dialog that is not previous, so a second presentation can be detected
     * while the first dialog object is still held.
     */
    private fun shown(previous: Dialog? = null): Dialog {
        assertTrue(TestHost.idleUntil { ShadowDialog.getLatestDialog().let { it !== previous && it?.isShowing == true } })
        return ShadowDialog.getLatestDialog()
    }

    private fun Dialog.view(id: Int) = findViewById<View>(id)

    @Test
    fun promoShowsFullscreenClosesAfterTimeoutAndClickClosesWithDestination() {
        var destination: PromoDestination? = null
        // Timeout 2 keeps the close button hidden and the dialog non-cancelable until two seconds
        // of main-looper time pass.
        SimpleCampaignPresenter().presentPromoCampaign(activity, promo(2), 5, callback) { destination = it }
        val dialog = shown()
        // The default style has no cardView, so the image is laid out without the card frame.
        assertNull(dialog.view(R.id.cardView))
        assertNotNull((dialog.view(R.id.imageView) as ImageView).drawable)
        assertEquals(View.GONE, dialog.view(R.id.btnClose).visibility)
        assertFalse(shadowOf(dialog).isCancelable)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(View.VISIBLE, dialog.view(R.id.btnClose).visibility)
        assertTrue(shadowOf(dialog).isCancelable)

        // Clicking the image dismisses the dialog, records click after impression and passes the
        // promoted app to the destination lambda.
        dialog.view(R.id.imageView).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("impression", "click"), events)
        assertEquals(PromoApp("com.example.other"), destination)
    }

    @Test
    fun popupAppliesBackgroundAndStyleAndCloseButtonCloses() {
        // The popup style supplies the card frame, content width and card margin checked below.
        val presenter = SimpleCampaignPresenter(R.style.GandalfPopupCreative)
        presenter.presentPromoCampaign(activity, promo(0, ""","background":{"color":"#FF0000","opacity":60}"""), 5, callback) {}
        val dialog = shown()
        // Opacity 60 is read as a percentage: 255 × 0.60 = 153 alpha over the red from #FF0000.
        assertEquals(Color.argb(153, 255, 0, 0), (dialog.window!!.decorView.background as ColorDrawable).color)
        assertEquals(200, (dialog.view(R.id.contentView) as FrameLayout).layoutParams.width)
        assertEquals(View.VISIBLE, dialog.view(R.id.cardFrameView).visibility)
        assertEquals(12, ((dialog.view(R.id.cardView) as CardView).layoutParams as FrameLayout.LayoutParams).topMargin)
        assertEquals(android.R.drawable.ic_menu_close_clear_cancel,
            shadowOf((dialog.view(R.id.btnClose) as ImageView).drawable).createdFromResId)

        // Timeout 0 shows the close button at once.
        assertEquals(View.VISIBLE, dialog.view(R.id.btnClose).visibility)
        dialog.view(R.id.btnClose).performClick()
        assertFalse(dialog.isShowing)
        assertEquals(listOf("impression", "close"), events)
    }

    @Test
    fun inAppUsesFirstProductAndNotificationReplacesItAndCloses() {
        val presenter = SimpleCampaignPresenter()
        val inApp = campaign<InAppCampaign>(""""campaign_type":"inapp","info":{${image("i.png", 0)}},
            "nested_campaigns":[{"name":"a","product_id":"coins_100"},{"name":"b","product_id":"coins_500"}]""")
        val clicked = mutableListOf<String>()
        // The lambda receives only the first nested product, coins_100, and the in-app dialog
        // stays open after the click.
        presenter.presentInAppCampaign(activity, inApp, 5, callback) { clicked += it.productId }
        val dialog = shown()
        dialog.view(R.id.imageView).performClick()
        assertEquals(listOf("coins_100"), clicked)
        assertTrue(dialog.isShowing)

        // An alert with only a close_btn label: btnNo carries that text and btnYes is hidden.
        val notification = campaign<NotificationCampaign>(""""campaign_type":"notification","info":{"creative":
            {"type":"notification_alert","info":{"title":"Hi","body":"Welcome back","close_btn":"Later"}}}""")
        // Presenting while the in-app dialog is still open dismisses that dialog before showing
        // the alert.
        presenter.presentNotificationCampaign(activity, notification, callback)
        val alert = shown(dialog)
        assertFalse(dialog.isShowing)
        assertEquals("Hi", (alert.view(R.id.title) as TextView).text.toString())
        assertEquals("Welcome back", (alert.view(R.id.message) as TextView).text.toString())
        assertEquals("Later", (alert.view(R.id.btnNo) as Button).text.toString())
        assertEquals(View.GONE, alert.view(R.id.btnYes).visibility)
        // Dismissing through closePresentedDialog adds no close event, as the final list shows.
        presenter.closePresentedDialog()
        assertFalse(alert.isShowing)
        assertEquals(listOf("impression", "click", "impression"), events)
    }

    @Test
    fun failedLoadReportsTimeoutAndInAppWithoutProductsShowsNothing() {
        val presenter = SimpleCampaignPresenter()
        // The path missing has no .png suffix, so the server does not return an image; with a
        // 1-second timeout this is reported as fail:Timeout.
        presenter.presentPromoCampaign(activity, promo(0, path = "missing"), 1, callback) {}
        // Without nested_campaigns there is no product, so this presentation shows nothing and
        // reports nothing.
        presenter.presentInAppCampaign(activity, campaign(""""campaign_type":"inapp","info":{${image("i.png", 0)}}"""),
            1, callback) {}
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(listOf("fail:Timeout"), events)
    }
}
