/*
 * Checks that a referrer id set on GandalfManager before init is honoured. Campaign r, limited to
 * referrer key ref, is offered for event e by the manager and also by a second Gandalf built
 * afterwards in the same app.
 */
package com.obnenor.gandalf.plugin

import com.obnenor.gandalf.Gandalf
import com.obnenor.gandalf.TestHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ReferrerTest {
    private val server = TestHost.server("""{"campaigns":[{"name":"r","campaign_type":"rewarded_video",
        "events":[{"id":"e"}],"include_referrer_ids":[{"key":"ref"}]}],"limits":{"impression_per_session_limit":7}}""")

    @After
    fun tearDown() = server.stop()

    @Test
    fun referrerSetBeforeInitAndAfterRestartTargetsCampaigns() {
        val manager = GandalfManager.getInstance()
        // Clears the singleton's client so init builds a new one for this test's application.
        GandalfManager::class.java.getDeclaredField("client").apply { isAccessible = true }.set(manager, null)
        manager.referrerId = "ref"
        manager.init(TestHost.app(), "test", "none.json")
        manager.setup()
        assertTrue(TestHost.idleUntil { manager.limits.impressionPerSession == 7 })
        assertEquals("r", manager.provideCampaignFor("e")?.name)

        // A fresh Gandalf instance still returns r, so the referrer is kept beyond the manager
        // object itself.
        val restarted = Gandalf(TestHost.app(), "test", "none.json").apply { initialSetup() }
        assertTrue(TestHost.idleUntil { restarted.limits.impressionsPerSession == 7 })
        assertEquals("r", restarted.campaign("e")?.name)
        // Cleared because the singleton would otherwise carry the referrer into later tests.
        manager.referrerId = null
    }
}
