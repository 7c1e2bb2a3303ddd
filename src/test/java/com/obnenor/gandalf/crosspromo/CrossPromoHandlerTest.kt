/*
 * Checks trackAndOpenStore end to end. An HTTP server on a free loopback port records the query it
 * is called with and answers with a 302 to a market URL. CrossPromotionHelper.setUrl points the
 * "app" link at that server. The test waits until the application starts an activity, then checks
 * that the activity's data is the redirect target and that the query carries the client id and the
 * campaign and event names.
 */
package com.obnenor.gandalf.crosspromo

import android.net.Uri
import com.appsflyer.share.CrossPromotionHelper
import com.obnenor.gandalf.TestHost
import com.obnenor.gandalf.model.Impression
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class CrossPromoHandlerTest {

    /** AppsFlyer's tracking link is pointed at a local server that redirects to the store. */
    @Test
    fun trackAndOpenStoreSendsParamsAndStartsTheStoreRedirect() {
        var query: String? = null
        // Port 0 lets the system pick a free port, read back from server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") {
                query = it.requestURI.query
                it.responseHeaders.set("Location", "market://details?id=com.example.other")
                it.sendResponseHeaders(302, -1)
                it.close()
            }
            start()
        }
        CrossPromotionHelper.setUrl(mapOf("app" to "http://127.0.0.1:${server.address.port}"))
        val impression = Impression("promo", false, 2, 1, 2, 1, "app_launch", 3, 1, 1, null)

        CrossPromoHandler.trackAndOpenStore(TestHost.app(), "com.example.other", "promo", "client-1", impression)
        val app = shadowOf(TestHost.app())
        var started: android.content.Intent? = null
        // Captures the first started activity's intent once the redirect has been followed.
        assertTrue(TestHost.idleUntil { app.nextStartedActivity?.also { started = it } != null })
        server.stop(0)
        assertEquals(Uri.parse("market://details?id=com.example.other"), started!!.data)
        val params = query!!.split("&").toSet()
        assertTrue(params.toString(), params.containsAll(setOf("af_sub1=client-1", "c=promo", "campaignName=promo",
            "eventName=app_launch")))
    }
}
