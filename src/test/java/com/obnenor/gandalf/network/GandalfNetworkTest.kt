/*
 * Checks Gandalf's network flow against a server started for each test. setUpGandalf() runs
 * initialSetup, waits until the saved context file holds "coins_offer", and checks the single
 * token request. serve() swaps the served context for one holding only a marker, so reloaded() can
 * tell when a fresh context has been saved. Tests then change settings, expire tokens or switch
 * environment, and watch the stored token and the token request count. A last test sends a
 * gzip-encoded request straight through the REST client.
 */
package com.obnenor.gandalf.network

import android.content.Intent
import com.obnenor.gandalf.Gandalf
import com.obnenor.gandalf.TestHost
import com.obnenor.gandalf.core.GeneralStorage
import com.obnenor.gandalf.stub.StubServer
import okhttp3.MediaType
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class GandalfNetworkTest {
    /**
     * A field initializer, so each test instance starts its own server; tearDown stops it.
     */
    private val server = TestHost.server()
    private val app = TestHost.app()
    private val saved = File(app.cacheDir, "campaigns/context")
    /**
     * Read fresh on each access. An empty string means the token has been dropped.
     */
    private val token get() = GeneralStorage(app, "").authToken

    @After
    fun tearDown() = server.stop()

    /** Starts Gandalf as a host does and waits for the first context; checks the request sent. */
    private fun setUpGandalf() = Gandalf(app, "TestGame", "gandalf_config.json").also {
        it.initialSetup()
        assertTrue(TestHost.idleUntil { saved.exists() && saved.readText().contains("coins_offer") })
        val request = server.tokenRequests.single()
        assertEquals(it.clientId, request.get("clientId").asString)
        assertEquals("TestGame", request.getAsJsonObject("application").get("name").asString)
        // By default, the token request carries no isGeoIP field.
        assertNull(request.get("isGeoIP"))
    }

    private fun serve(target: StubServer, marker: String) {
        target.contextJson = """{"content": {"$marker": []}}"""
    }

    private fun reloaded(marker: String) = TestHost.idleUntil { saved.readText().contains(marker) }

    @Test
    fun initialSetupLoadsContextAndUpdateReloads() {
        val gandalf = setUpGandalf()
        val first = token
        serve(server, "second")
        gandalf.update()
        assertTrue(reloaded("second"))
        // update() reloads with the existing token, so only one token request is made.
        assertEquals(first, token)
        assertEquals(1, server.tokenRequests.size)
    }

    @Test
    fun expiredTokenIsReissuedThenLoadingRetried() {
        val gandalf = setUpGandalf()
        val first = token
        // After expiry, update() has to get a reissued token before the reload succeeds.
        server.expireTokens()
        serve(server, "after_expiry")
        gandalf.update()
        assertTrue(reloaded("after_expiry"))
        assertNotEquals(first, token)
        // A reissue, not a new token: the old one is forgotten and getToken was not called again.
        assertEquals(1, server.tokenRequests.size)
        server.expireTokens()
        serve(server, "second_expiry")
        // A second expiry is handled the same way.
        gandalf.update()
        assertTrue(reloaded("second_expiry"))
    }

    @Test
    fun settingsThatChangeTheTokenDropItAndReload() {
        val gandalf = setUpGandalf()

        gandalf.turnOffGeoIP = true
        // Turning GeoIP off drops the token at once, and a reload follows without calling
        // update().
        assertEquals("", token)
        serve(server, "geo")
        assertTrue(reloaded("geo"))
        assertEquals(false, server.tokenRequests.last().get("isGeoIP").asBoolean)

        app.sendBroadcast(Intent(Intent.ACTION_LOCALE_CHANGED))
        // The locale broadcast drops the token asynchronously, hence the wait.
        assertTrue(TestHost.idleUntil { token.isEmpty() })
        serve(server, "locale")
        gandalf.update()
        assertTrue(reloaded("locale"))
        // Three token requests in all: setup, GeoIP and locale.
        assertEquals(3, server.tokenRequests.size)

        val stage = StubServer("{}").apply { start() }
        try {
            System.setProperty("gandalf.url.stage", stage.url)
            serve(stage, "stage")
            // Switching to STAGE drops the token and reloads from the stage server, read from
            // gandalf.url.stage.
            gandalf.environment = Environment.STAGE
            assertEquals("", token)
            assertTrue(reloaded("stage"))
            assertEquals(1, stage.tokenRequests.size)
            assertEquals(Environment.STAGE, gandalf.environment)
            // An unknown environment value falls back to PROD.
            assertEquals(Environment.PROD, Environment.fromValue("unknown"))
        } finally {
            stage.stop()
            System.clearProperty("gandalf.url.stage")
        }
    }

    /** The log interceptor decompresses by the response's encoding, not the request's. */
    @Test
    fun gzipEncodedRequestGetsItsPlainResponse() {
        val gzipped = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write("{}".toByteArray()) } }
        val request = Request.Builder().url(server.url).header("Content-Encoding", "gzip")
            .post(RequestBody.create(MediaType.parse("application/json"), gzipped.toByteArray())).build()
        // The client from RestClientBuilder is called directly. The body must read as plain text
        // containing "Parse error".
        RestClientBuilder(server.url).build().callFactory().newCall(request).execute().use {
            assertTrue(it.body()!!.string().contains("Parse error"))
        }
    }
}
