package com.dravora.dravora

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dravora.stub.ApiServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The API stand-in, started once for the test run; the app's setting points it there before the
 * app's Constants are first read. Also the few steps every job test takes.
 */
object Stand {
    val server: ApiServer = ApiServer().start().also { System.setProperty("dravora.host", it.url) }

    val app: Context get() = RuntimeEnvironment.getApplication()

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

    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T =
            Robolectric.buildActivity(type, intent).setup().get()

    /** The main screen once its category list has loaded. */
    fun main(intent: Intent = Intent(app, Dravora::class.java)): Dravora = start(Dravora::class.java, intent).also { a ->
        waitFor("categories") { a.findViewById<RecyclerView>(R.id.rcyy)?.adapter != null }
    }

    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    fun press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        (dialog() as AlertDialog).getButton(which).performClick()
        waitFor { true }
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

    fun rows(list: RecyclerView, id: Int) = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(id).text.toString() }

    fun click(view: View) {
        view.performClick()
        waitFor { true }
    }

    fun longClick(view: View) {
        view.performLongClick()
        waitFor { true }
    }
}
