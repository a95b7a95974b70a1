package com.dravora.dravora

import android.os.Looper
import com.dravora.stub.ApiServer
import org.robolectric.Shadows.shadowOf

/**
 * The API stand-in, started once for the test run; the app's setting points it there before the
 * app's Constants are first read.
 */
object Stand {
    val server: ApiServer = ApiServer().start().also { System.setProperty("dravora.host", it.url) }

    /** Fields of the requests that came with this request code since the given count. */
    fun requests(yer: String, since: Int = 0) = server.received.drop(since).filter { it["yer"] == yer }

    /** Runs the main looper until the condition holds (replies arrive on other threads). */
    fun waitFor(what: String = "condition", condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(10)
        }
    }
}
