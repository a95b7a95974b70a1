/*
 * Robolectric tests for the ways into the app other than its own screens: QR codes scanned from
 * the toolbar, web links passed to LinkReceiverActivity, notifications fetched by Boardcast and
 * fired as Deneme alarms, and the bookkeeping done on opening and closing. They also check the
 * notification and QR-test tables directly. Shadows of AlarmManager, NotificationManager and the
 * application record scheduled alarms, posted notifications, broadcasts and started activities,
 * and the tests read these back. Stand's server answers each request and records it, so
 * requests(name, before) counts only the requests sent after a given point.
 */
package com.dravora.dravora

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PointF
import android.net.Uri
import android.preference.PreferenceManager
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.support.v7.widget.Toolbar
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.LinkReceiverActivity
import com.dravora.dravora.Database.Notification_DB
import com.dravora.dravora.Database.Test_DB
import com.dravora.dravora.Fragment.ABC_QR
import com.dravora.dravora.Model.ABC_TestItem
import com.dravora.dravora.Notification.Badger.impl.IntentConstants
import com.dravora.dravora.Notification.Receiver.Boardcast
import com.dravora.dravora.Notification.Receiver.CloseBoardcast
import com.dravora.dravora.Notification.Receiver.Deneme
import com.dravora.dravora.Stand.press
import com.dravora.dravora.Stand.requests
import com.dravora.dravora.Stand.server
import com.dravora.dravora.Stand.waitFor
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LinksNotificationsTest {
    /**
     * Getters rather than stored values, so each access reads the current test's application and
     * services.
     */
    private val app get() = Stand.app as Application
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(app)
    private val alarms get() = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    /**
     * While the camera permission is missing this only requests it; once granted, it adds the
     * ABC_QR fragment that scanner finds.
     */
    private fun qr(a: Dravora) = a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.qr)).also { waitFor { true } }

    private fun scanner(a: Dravora) = a.supportFragmentManager.fragments.filterIsInstance<ABC_QR>().firstOrNull()

    /** The link opened as a browser hands it over; the intents it starts, in order. */
    private fun link(path: String): List<Intent> {
        val l = Stand.start(LinkReceiverActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("https://www.example.com/$path")))
        val started = ArrayList<Intent>()
        // Waits for the first started intent, then drains the rest; nextStartedActivity yields the
        // newest first, so the list is reversed into start order.
        waitFor("the link's screen") { shadowOf(l).nextStartedActivity?.let { started.add(it) }; started.isNotEmpty() }
        while (true) started.add(shadowOf(l).nextStartedActivity ?: break)
        return started.reversed()
    }

    /**
     * A dis_link alarm for Deneme with server id 3 and an empty icon, used by both
     * notification-kind tests.
     */
    private fun linkAlarm() = Intent(app, Deneme::class.java).putExtra(Constants.YER, "dis_link").putExtra(Constants.NOTI_SISTEM_ID, 3)
            .putExtra(Constants._NAME, "Kampanya").putExtra(Constants._INFO, "Paket").putExtra(Constants._LINK, "https://www.example.com/kampanya").putExtra(Constants._ICON, "")

    @Test
    fun aScannedCodeOffersItsTestAndCancelRemovesIt() {
        // The camera feature is declared, and the first qr tap must only request CAMERA and add no
        // scanner.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA, true)
        val a = Stand.main()
        qr(a)
        assertNull(scanner(a))
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).lastRequestedPermission.requestedPermissions[0])
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        qr(a)
        val scanner = scanner(a)!!

        val before = server.received.size
        // A plain web URL is read before the AB12 code, yet only one deneme2 request follows; the
        // offer is titled with the test's lesson and date, and t101 is stored meanwhile.
        scanner.onQRCodeRead("https://www.example.com/merhaba", arrayOf(PointF()))
        scanner.onQRCodeRead("https://qrapp.example/AB12", arrayOf(PointF()))
        waitFor("the offer") { Stand.dialog()?.isShowing == true && shadowOf(Stand.dialog() as android.app.AlertDialog).title.startsWith("Matematik 2019 Ekim") }
        assertEquals(1, requests("deneme2", before).size)
        assertEquals("t101", Test_DB(a).RC_("t101")._LINK)
        // Declining removes t101, so RC_ then returns an item with an empty link.
        press(android.content.DialogInterface.BUTTON_NEGATIVE)
        assertEquals("", Test_DB(a).RC_("t101")._LINK)
        // dismissing the offer with back declines it too
        scanner.onQRCodeRead("https://qrapp.example/AB12", arrayOf(PointF()))
        waitFor("the offer") { Test_DB(a).RC_("t101")._LINK == "t101" }
        waitFor { Stand.dialog()!!.isShowing }
        Stand.dialog()!!.cancel()
        waitFor { true }
        assertEquals("", Test_DB(a).RC_("t101")._LINK)

        // a test stored under its lesson is offered from the database, and cancel keeps it
        com.dravora.dravora.Database.Lessons_DB(a).ADD_CATEGORY_ALL(listOf(com.dravora.dravora.Model.ABC_LessonsItem().apply {
            // CD34 is answered from tar2's stored test t301 under category lise2, with Tarih as
            // the offer's title.
            _NAME = "Tarih"; _LINK = "tar2"; _T_OK = 1; _BOOK = com.dravora.dravora.Model.ABC_BOOK().apply { _ERROR = true } }), "lise2")
        Test_DB(a).ADD_ALL(listOf(ABC_TestItem().apply { _LINK = "t301"; _TEST_DATE_ID = 61 }), "tar2", false)
        scanner.onQRCodeRead("https://qrapp.example/CD34", arrayOf(PointF()))
        waitFor("the stored offer") { Stand.dialog()?.isShowing == true && shadowOf(Stand.dialog() as android.app.AlertDialog).title.startsWith("Tarih") }
        press(android.content.DialogInterface.BUTTON_NEGATIVE)
        assertEquals("t301", Test_DB(a).RC_("t301")._LINK)

        scanner.onQRCodeRead("https://qrapp.example/AB12", arrayOf(PointF()))
        waitFor("the offer") { Test_DB(a).RC_("t101")._LINK == "t101" }
        waitFor { Stand.dialog()!!.isShowing }
        // Accepting starts the test with link t101 and date id 60, then the scanner fragment is
        // removed.
        press()
        val test = shadowOf(a).nextStartedActivity
        assertEquals("t101", test.getStringExtra(Constants._LINK))
        assertEquals(60, test.getIntExtra(Constants.DATE_ID, 0))
        waitFor("the scanner to close") { scanner(a) == null }
        // the next tap opens it again
        qr(a)
        assertTrue(scanner(a) != null)
    }

    @Test
    fun webLinksOpenTheirScreens() {
        Stand.main()
        // A ders/<category> link starts one main screen for lise2, and that screen has two tabs.
        var started = link("x/ders/lise2")
        assertEquals("lise2", started.single().getStringExtra(Constants._LINK))
        val d = Stand.start(Dravora::class.java, started.single())
        waitFor("tabs") { d.findViewById<TabLayout>(R.id.tabs)?.tabCount ?: 0 > 0 }
        assertEquals(2, d.findViewById<TabLayout>(R.id.tabs).tabCount)

        started = link("x/ders_notu/mat1/unite2")
        // A ders_notu/<lesson>/unite2 link starts category lise1 and then the lesson with _U_OK;
        // hizli_ozet sets _UNITE_OK, and kitap starts one main-screen intent with BOOK.
        assertEquals(listOf("lise1", "mat1"), started.map { it.getStringExtra(Constants._LINK) })
        assertEquals(ABC_Lessons::class.java.name, started[1].component!!.className)
        assertTrue(started[1].hasExtra(Constants._U_OK))
        assertTrue(link("x/ders_notu/mat1/hizli_ozet")[1].hasExtra(Constants._UNITE_OK))
        val book = link("x/ders_notu/mat1/kitap").single()
        assertTrue(book.hasExtra(Constants.BOOK))
        // v_position is set to 0 first; the pager then opens on the books tab, index 3, and back
        // moves it to 2.
        Dravora.v_position = 0
        val b = Stand.start(Dravora::class.java, book)
        waitFor("tabs") { b.findViewById<TabLayout>(R.id.tabs)?.tabCount ?: 0 > 0 }
        assertEquals(3, b.findViewById<ViewPager>(R.id.viewPager).currentItem)
        b.onBackPressed()
        waitFor { true }
        assertEquals(2, b.findViewById<ViewPager>(R.id.viewPager).currentItem)

        // A blog/<link> link opens the post with id 5 from the server's data.
        val news = link("x/blog/sonuclar").single()
        assertEquals(ABC_NEWS_IC::class.java.name, news.component!!.className)
        assertEquals(5, news.getIntExtra(Constants._ID, 0))

        // An unknown lesson, another path and the bare prefix each start the main screen, and the
        // bare one carries no link_rc extra.
        assertEquals(Dravora::class.java.name, link("x/ders_notu/yok").single().component!!.className)
        assertEquals(Dravora::class.java.name, link("x/hakkinda").single().component!!.className)
        assertFalse(link("x").single().hasExtra("link_rc"))
    }

    @Test
    fun aTestLinkOpensTheTestAtItsQuestion() {
        Stand.main()
        // Waits until the main screen's start has stored test date 60.
        waitFor("test dates") { com.dravora.dravora.Database.Test_Date_DB(app).ASK_RECORD(60) }
        // A test/<date>-<test>/<n> link starts category lise2 and then ABC_TEST for t301, named
        // Tarih, at position 3; the test screen opens its pager there with the date as subtitle.
        val started = link("x/test/2019-ekim-t301/3")
        assertEquals(listOf(Dravora::class.java.name, ABC_TEST::class.java.name), started.map { it.component!!.className })
        assertEquals("lise2", started[0].getStringExtra(Constants._LINK))
        assertEquals("t301", started[1].getStringExtra(Constants._LINK))
        assertEquals("Tarih", started[1].getStringExtra(Constants._NAME))
        assertEquals(3, started[1].getIntExtra("position", 0))
        val test = Stand.start(ABC_TEST::class.java, started[1])
        waitFor("questions") { test.supportFragmentManager.findFragmentById(R.id.container)?.view != null }
        assertEquals(3, test.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("2019-Ekim", test.findViewById<Toolbar>(R.id.toolbar).subtitle)

        // now stored, the same test opens without asking the server
        val before = server.received.size
        // Without a question number the link still opens the test, now with date id 61 from the
        // stored record and no deneme2 request.
        val stored = link("x/test/2019-ekim-t301")[1]
        assertEquals("t301", stored.getStringExtra(Constants._LINK))
        assertEquals(61, stored.getIntExtra(Constants.DATE_ID, 0))
        assertEquals(0, requests("deneme2", before).size)
    }

    @Test
    fun notificationsAreFetchedScheduledShownTappedAndDismissed() {
        Stand.main()
        val boardcast = Boardcast()
        // onReceive is called directly, and the wait ends once the highest stored notification id
        // is 4.
        boardcast.onReceive(app, Intent(app, Boardcast::class.java))
        waitFor("notifications") { Notification_DB(app).ASK_ID() == 4 }
        // the first run only records them; the next alarm is two hours on
        assertTrue(alarms.scheduledAlarms.none { it.operation?.let { p -> shadowOf(p).savedIntent.component?.className } == Deneme::class.java.name })
        // 7,000,000 ms is just under two hours (7,200,000 ms), so this finds the next fetch alarm.
        assertTrue(alarms.scheduledAlarms.any { it.triggerAtTime > System.currentTimeMillis() + 7000000 })

        val added = """[{"id": 5, "title": "Yeni yazı", "info": "Okumak için dokunun", "img": "", "link": "sonuclar", "other": "5", "kind": "blog", "date": 1893459600},
            {"id": 6, "title": "Duyuru", "info": "Hemen okuyun", "img": "", "link": "", "other": "", "kind": "very_important", "date": 1893466800},
            {"id": 7, "title": "Yeni testler", "info": "Çözmek için dokunun", "img": "", "link": "", "other": "", "kind": "default", "date": 1893470400}]"""
        // Appends ids 5 to 7, one each of blog, very_important and default, with dates in seconds.
        for (n in JsonParser().parse(added).asJsonArray) server.data.getAsJsonArray("notifications").add(n)
        // Removing index 4 three times drops the three appended entries when the list held four
        // before, so later tests see the server data unchanged even if the wait fails.
        try {
            val before = server.received.size
            boardcast.onReceive(app, Intent(app, Boardcast::class.java))
            waitFor("new notifications") { Notification_DB(app).ASK_ID() == 7 }
            // The fetch sends the highest stored id, 4, as its link.
            assertEquals("4", requests("nooo", before).single()["link"])
        } finally {
            repeat(3) { server.data.getAsJsonArray("notifications").remove(4) }
        }
        // very_important is shown at once under id 1453; blog and default are scheduled at their
        // dates times 1000, e.g. 1893459600 s becomes 1893459600000 ms.
        assertEquals("Duyuru", shadowOf(notifications.getNotification(1453)).contentTitle)
        val blog = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra(Constants.YER) == "blog" }
        assertEquals(1893459600000L, blog.triggerAtTime)
        assertEquals(1893470400000L, alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getStringExtra(Constants.YER) == "default" }.triggerAtTime)

        // the alarm fires: the post is shown and the badge goes up
        val fire = shadowOf(blog.operation).savedIntent
        // Firing the blog alarm posts under _BLOG_REQUEST, raises the stored badge count to 1, and
        // broadcasts it with the Oreo action and Dravora as the class.
        Deneme().onReceive(app, fire)
        val shown = notifications.getNotification(Constants._BLOG_REQUEST)
        assertEquals(1, prefs.getInt(Constants._BAGDER_, 0))
        val badge = shadowOf(app).broadcastIntents.last { it.action == IntentConstants.DEFAULT_OREO_INTENT_ACTION }
        assertEquals(1, badge.getIntExtra("badge_count", 0))
        assertEquals("com.dravora.dravora.Dravora", badge.getStringExtra("badge_count_class_name"))

        // with a link notification shown beside it, a tap opens the post, a dismissal is reported
        prefs.edit().putBoolean(Constants._DURUM, false).commit()
        // _DURUM is set by the main screen's start and cleared by CloseBoardcast; when false,
        // Deneme posts the link notification instead of scheduling it again.
        Deneme().onReceive(app, linkAlarm())
        val before = server.received.size
        // The tap and the dismissal send two noti_action reports, active 1 then 0, and the
        // dismissal carries server id 5.
        shown.contentIntent.send()
        waitFor { true }
        val post = shadowOf(app).nextStartedActivity
        assertEquals(ABC_NEWS_IC::class.java.name, post.component!!.className)
        assertEquals("sonuclar", post.getStringExtra(Constants._LINK))
        assertEquals(5, post.getIntExtra(Constants._ID, 0))
        assertTrue(post.hasExtra(Constants.NOTI))
        shown.deleteIntent.send()
        waitFor("the reports") { requests("noti_action", before).size == 2 }
        assertEquals(listOf("1", "0"), requests("noti_action", before).map { it["_active"] })
        assertEquals("5", requests("noti_action", before)[1]["link"])

        // without network the alarm comes again an hour later
        Stand.offline()
        // Offline, the same alarm is scheduled again more than 3,500,000 ms ahead, which is about
        // 58 minutes.
        Deneme().onReceive(app, fire)
        val again = alarms.scheduledAlarms.first { shadowOf(it.operation).savedIntent.getStringExtra(Constants.YER) == "blog" }
        assertTrue(again.triggerAtTime > System.currentTimeMillis() + 3500000)
    }

    @Test
    fun theOtherKindsShowOrOpenTheirTarget() {
        // With _DURUM true the link notification is not posted but scheduled again under
        // _ADS_REQUEST; with it false, the notification is posted and its tap opens the link as
        // data.
        val link = linkAlarm()
        prefs.edit().putBoolean(Constants._DURUM, true).commit()
        Deneme().onReceive(app, link)
        assertNull(notifications.getNotification(Constants._ADS_REQUEST))
        // deferred under its own request code
        val later = alarms.scheduledAlarms.single { shadowOf(it.operation).savedIntent.getStringExtra(Constants.YER) == "dis_link" }
        assertEquals(Constants._ADS_REQUEST, shadowOf(later.operation).requestCode)
        prefs.edit().putBoolean(Constants._DURUM, false).commit()
        Deneme().onReceive(app, link)
        notifications.getNotification(Constants._ADS_REQUEST).contentIntent.send()
        waitFor { true }
        assertEquals("https://www.example.com/kampanya", shadowOf(app).nextStartedActivity.dataString)

        // A default notification opens the main screen and sets the badge to 1, and a cancel alarm
        // naming its NOTI_ID removes it.
        Deneme().onReceive(app, Intent(app, Deneme::class.java).putExtra(Constants.YER, "default").putExtra(Constants._NAME, "Merhaba").putExtra(Constants._INFO, "Yeni testler"))
        val d = notifications.getNotification(Constants._DEFAULT_REQUEST)
        assertEquals(Dravora::class.java.name, shadowOf(d.contentIntent).savedIntent.component!!.className)
        assertEquals(1, prefs.getInt(Constants._BAGDER_, 0))

        Deneme().onReceive(app, Intent(app, Deneme::class.java).putExtra(Constants.YER, "cancel").putExtra(Constants.NOTI_ID, Constants._DEFAULT_REQUEST))
        assertNull(notifications.getNotification(Constants._DEFAULT_REQUEST))
    }

    @Test
    fun openingAndClosingKeepTheBookkeeping() {
        // The first main start clears KEY_FIST, sets _DURUM, puts the badge at 0, schedules alarms
        // and sends z requests; a second start sends no more z requests.
        val a = Stand.main()
        waitFor("test dates") { com.dravora.dravora.Database.Test_Date_DB(Stand.app).ASK_RECORD(60) }
        assertFalse(prefs.getBoolean(Constants.KEY_FIST, true))
        assertTrue(prefs.getBoolean(Constants._DURUM, false))
        assertEquals(0, prefs.getInt(Constants._BAGDER_, -1))
        assertTrue(alarms.scheduledAlarms.isNotEmpty())
        val z = requests("z").size
        Stand.main()
        assertEquals(z, requests("z").size)

        // With the start time one minute back, CloseBoardcast adds at least 60,000 ms to
        // _TOTAL_SURE and clears _DURUM.
        prefs.edit().putLong(Constants._TIME_START, System.currentTimeMillis() - 60000).commit()
        CloseBoardcast().onReceive(app, Intent())
        assertTrue(prefs.getLong(Constants._TOTAL_SURE, 0) >= 60000)
        assertFalse(prefs.getBoolean(Constants._DURUM, true))

        // past four hours of use the next start asks to rate, once
        prefs.edit().putLong(Constants._TOTAL_SURE, 14400001).commit()
        // Four hours is 14,400,000 ms, so 14,400,001 is just past it; rating sets _TOTAL_KONT and
        // opens the aol link, and the dialog count stays at 1 after the next start.
        Stand.main()
        val ask = Stand.shownWith(app.getString(R.string.oyla_text)).single() as android.support.v7.app.AlertDialog
        Stand.click(ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE))
        assertTrue(prefs.getBoolean(Constants._TOTAL_KONT, false))
        assertEquals(app.getString(R.string.aol), shadowOf(app).nextStartedActivity.dataString)
        Stand.main()
        assertEquals(1, Stand.shownWith(app.getString(R.string.oyla_text)).size)
        a.finish()
    }

    @Test
    fun storedNotificationsAndQrTestsFollowTheirRules() {
        // ASK_ID reads 0 when empty and the highest id, 8, after adds; a repeated id 3 is refused
        // with false.
        val db = Notification_DB(app)
        assertEquals(0, db.ASK_ID())
        assertTrue(db.Add_Record(3))
        assertTrue(db.Add_Record(8))
        assertFalse(db.Add_Record(3))
        assertEquals(8, db.ASK_ID())

        val tests = Test_DB(app)
        // RC_ also finds a QR test by a date-prefixed link, "2020-mart-q1", returning q1 with date
        // 61 and _D_SAYISI 0; after QR_DELETE it returns an empty link.
        tests.QR_ADD(ABC_TestItem().apply { _LINK = "q1"; _NAME = "QR testi"; _TEST_DATE_ID = 61 })
        val found = tests.RC_("2020-mart-q1")
        assertEquals(listOf("q1", "QR testi"), listOf(found._LINK, found._NAME))
        assertEquals(61, found._TEST_DATE_ID)
        assertEquals(0, found._D_SAYISI)
        tests.QR_DELETE(found)
        assertEquals("", tests.RC_("q1")._LINK)
    }
}
