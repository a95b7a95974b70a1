package com.dravora.dravora

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.dravora.dravora.Adapter.Fragment_Adapter
import com.dravora.dravora.Fragment.Category_Ic
import com.dravora.stub.ApiServer
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast

/**
 * The API stand-in, started once for the test run; the app's setting points it there before the
 * app's Constants are first read. Also the few steps every test takes.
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

    /** Starts an activity; its first frame (and so its options menu) comes before any reply, as on a device. */
    fun <T : Activity> start(type: Class<T>, intent: Intent = Intent(app, type)): T {
        // the host's media player plays the app's sounds (each 150 ms)
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(150, 0) }
        server.held = CountDownLatch(1)
        try {
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            return activity
        } finally {
            server.held.countDown()
        }
    }

    /** The screens' shared (static) state as a new process of the app has it. */
    fun fresh() {
        Dravora.v_position = 0
        Dravora._link_ = ""
        Dravora.Night_mode = false
        Category_Ic._Q_OK = false
        ABC_TEST.Gece_Modu = false
    }

    /** The main screen once its category list has loaded; the shared screen state starts afresh. */
    fun main(intent: Intent = Intent(app, Dravora::class.java)): Dravora {
        fresh()
        val a = start(Dravora::class.java, intent)
        waitFor("categories") { a.findViewById<RecyclerView>(R.id.rcyy)?.adapter != null }
        return a
    }

    /** A category opened from the main list, with its tabs built. */
    fun category(p: Int): Dravora {
        val a = main()
        click(a.findViewById<RecyclerView>(R.id.rcyy).getChildAt(p).findViewById(R.id.rootCardView))
        waitFor("tabs") { a.findViewById<TabLayout>(R.id.tabs)?.tabCount ?: 0 > 0 }
        waitFor("test dates") { com.dravora.dravora.Database.Test_Date_DB(app).ASK_RECORD(60) }
        return a
    }

    /** The page of the category's pager at this tab. */
    fun tab(a: Dravora, index: Int) = pageOf(a.supportFragmentManager, a.findViewById(R.id.viewPager), index)

    /** The page at this index of a pager of fragments, shown. */
    fun pageOf(fm: android.support.v4.app.FragmentManager, pager: ViewPager, index: Int): View {
        pager.currentItem = index
        waitFor { true }
        val adapter = pager.adapter as Fragment_Adapter
        waitFor("page $index") { adapter.getItem(index).view != null }
        return adapter.getItem(index).view!!
    }

    /** Lets the screens lay out and draw as a device does between taps. */
    fun frames() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)

    fun dialog(): Dialog? = ShadowDialog.getLatestDialog()

    /** Presses a button of the latest dialog (the support library's or the platform's). */
    fun press(which: Int = DialogInterface.BUTTON_POSITIVE) {
        when (val d = dialog()) {
            is AlertDialog -> d.getButton(which).performClick()
            else -> (d as android.app.AlertDialog).getButton(which).performClick()
        }
        waitFor { true }
    }

    /** The dialogs shown so far whose message is this text. */
    fun shownWith(message: String) = ShadowDialog.getShownDialogs().filter { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == message }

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
