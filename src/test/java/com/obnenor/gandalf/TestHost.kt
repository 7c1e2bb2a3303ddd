package com.obnenor.gandalf

import android.app.Application
import android.os.Looper
import com.obnenor.gandalf.stub.StubServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Shared test scaffolding: the stand-in server, the host application and main-looper waits. */
object TestHost {
    /** The example's server context; "{server}" stands for the server's URL. */
    val exampleContext: String by lazy { File("example/server_context.json").readText() }
    private var last: StubServer? = null

    /** Starts a stand-in server (stopping the one started before) and points PROD at it. */
    fun server(contextJson: String = exampleContext, tokenTtlSec: Long = 3600): StubServer {
        last?.stop()
        return StubServer(contextJson, tokenTtlSec).also {
            it.start()
            // The placeholder is replaced after start, since the port is known only then.
            it.contextJson = contextJson.replace("{server}", it.url)
            // Gandalf reads its prod URL from this property.
            System.setProperty("gandalf.url.prod", it.url)
            last = it
        }
    }

    fun app(): Application = RuntimeEnvironment.getApplication()

    /** Idles the main looper until [cond] holds or [timeoutMs] passes; returns whether it held. */
    fun idleUntil(timeoutMs: Long = 5000, cond: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            // Idle first so that posted main-thread work runs before each check.
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return true
            if (System.currentTimeMillis() > end) return false
            // A short sleep lets background threads make progress between checks.
            Thread.sleep(10)
        }
    }
}
