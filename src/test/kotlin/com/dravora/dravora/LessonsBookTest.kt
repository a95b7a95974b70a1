/*
 * Robolectric tests for the lessons tab, a lesson's screen, the books tab with its downloads and
 * reader, and the lessons and books tables. Each test drives real screens against Stand's server
 * and waits with waitFor for loads that run in the background. It then checks list rows, started
 * intents, toasts, dialogs and database values. In these asserts ASK_DURUM reads 0 for a book not
 * on the device, 2 while it downloads and 1 once its file is saved. The download test runs with
 * LegacyDownloadRequest so that the download manager accepts the app's folder.
 */
package com.dravora.dravora

import android.Manifest
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.app.NotificationManager
import android.preference.PreferenceManager
import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.TextView
import com.dravora.dravora.Database.Book_DB
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.Lessons_DB
import com.dravora.dravora.Model.ABC_BOOK
import com.dravora.dravora.Model.ABC_LessonsItem
import com.dravora.dravora.Stand.click
import com.dravora.dravora.Stand.longClick
import com.dravora.dravora.Stand.press
import com.dravora.dravora.Stand.requests
import com.dravora.dravora.Stand.rows
import com.dravora.dravora.Stand.server
import com.dravora.dravora.Stand.toast
import com.dravora.dravora.Stand.waitFor
import com.github.barteksc.pdfviewer.PDFView
import com.google.android.gms.ads.reward.RewardItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class LessonsBookTest {

    /**
     * Returns the list only once it has at least one child, so later getChildAt calls find
     * laid-out rows.
     */
    private fun list(page: View) = page.findViewById<RecyclerView>(R.id.recyclerView).also { l -> waitFor("rows") { l.childCount > 0 } }

    /**
     * Starts the lesson screen and returns once its units have produced at least one tab.
     */
    private fun lessons(intent: Intent): ABC_Lessons {
        val a = Stand.start(ABC_Lessons::class.java, intent)
        waitFor("units") { a.findViewById<TabLayout>(R.id.tabs).tabCount > 0 }
        return a
    }

    /**
     * Reads the HTML last loaded with a base URL into the given tab's text1 WebView; the asserts
     * search it for stylesheet names and lesson text.
     */
    private fun html(a: ABC_Lessons, tab: Int): String {
        val page = Stand.pageOf(a.supportFragmentManager, a.findViewById(R.id.viewPager), tab)
        return shadowOf(page.findViewById<WebView>(R.id.text1)).lastLoadDataWithBaseURL.data
    }

    @Test
    fun theLessonsTabOpensFreeLessonsAtOnceAndLockedOnesAfterTheReward() {
        // In category 0 the lessons list is tab index 1.
        val a = Stand.category(0)
        val rows = list(Stand.tab(a, 1))
        assertEquals(listOf("Matematik", "Türk Dili ve Edebiyatı"), rows(rows, R.id.title))
        assertEquals(listOf("1", "2"), rows(rows, R.id.sort))

        // Row 1 is the free lesson, so its click starts ABC_Lessons with link tde1 at once.
        click(rows.getChildAt(1).findViewById(R.id.Scope))
        val free = shadowOf(a).nextStartedActivity
        assertEquals(ABC_Lessons::class.java.name, free.component!!.className)
        assertEquals("tde1", free.getStringExtra(Constants._LINK))

        // Row 0 is locked: its click starts nothing until onRewarded shows the unlock toast, and
        // closing the ad then opens mat1.
        click(rows.getChildAt(0).findViewById(R.id.Scope))
        assertNull(shadowOf(a).nextStartedActivity)
        a.onRewarded(object : RewardItem {})
        assertEquals("24 saatliğine Matematik dersinin kilidi açıldı", toast())
        a.onRewardedVideoAdClosed()
        assertEquals("mat1", shadowOf(a).nextStartedActivity.getStringExtra(Constants._LINK))
        // Once unlocked, the row opens mat1 again without a new reward.
        click(rows.getChildAt(0).findViewById(R.id.Scope))
        assertEquals("mat1", shadowOf(a).nextStartedActivity.getStringExtra(Constants._LINK))

        // Without network the row gives the gerekli toast instead, and the flag is set back at the
        // end of the test.
        Dravora.internet = false
        click(rows.getChildAt(0).findViewById(R.id.Scope))
        assertEquals(a.getString(R.string.gerekli), toast())
        Dravora.internet = true
    }

    @Test
    fun aLessonShowsItsUnitsAndSummaryAndOpensAtTheGivenTab() {
        val intent = Intent(Stand.app, ABC_Lessons::class.java).putExtra(Constants._LINK, "mat1")
        var a = lessons(intent)
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        // Two units plus the summary tab; without extras the pager starts at index 0.
        assertEquals(listOf("Ünite 1", "Ünite 2", "Hızlı özet"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        assertEquals(0, a.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem)
        assertTrue(html(a, 0).contains("upload/css/ders.css"))
        assertTrue(html(a, 0).contains("Doğal sayılar"))
        // The default theme links ders.css and not ders_gece.css.
        assertFalse(html(a, 0).contains("ders_gece.css"))
        assertTrue(html(a, 1).contains("Geometri"))
        val summary = list(Stand.pageOf(a.supportFragmentManager, a.findViewById(R.id.viewPager), 2))
        assertEquals("Doğal sayılar sıfırdan başlar.", summary.getChildAt(0).findViewById<TextView>(R.id.titles).text.toString())

        // _U_OK opens at index 1, the second unit, and _UNITE_OK opens at index 2, the summary.
        a = lessons(Intent(intent).putExtra(Constants._U_OK, true))
        assertEquals(1, a.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem)
        a = lessons(Intent(intent).putExtra(Constants._UNITE_OK, true))
        assertEquals(2, a.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem)

        // A stored dark theme switches the lesson HTML to ders_gece.css on the next start.
        PreferenceManager.getDefaultSharedPreferences(Stand.app).edit().putString(Constants.KEY_THEME, Constants.THEME_DARK).commit()
        assertTrue(html(lessons(intent), 0).contains("ders_gece.css"))

        // For the unknown link "yok", only reports sent after this point are searched for one
        // whose "one" field is x222, and the loading dialog's message must read genel_err.
        val before = server.reports.size
        Stand.start(ABC_Lessons::class.java, Intent(intent).putExtra(Constants._LINK, "yok"))
        waitFor("the report") { server.reports.drop(before).any { it["one"] == "x222" } }
        assertEquals(Stand.app.getString(R.string.genel_err), Stand.dialog()!!.findViewById<TextView>(R.id.message).text.toString())
    }

    @Test
    @Config(shadows = [LegacyDownloadRequest::class])
    fun aBookDownloadsThroughTheDownloadManagerAndCanBeCancelled() {
        val a = Stand.category(0)
        val books = list(Stand.tab(a, 3))
        // The books list is tab index 3 of category 0.
        assertEquals(listOf("Matematik Kitabı", "Edebiyat Kitabı"), rows(books, R.id.Title))
        assertEquals(listOf("0.1 MB", "0.2 MB"), rows(books, R.id.mb))
        assertEquals("Açıklama: Ders kitabının tamamı", books.getChildAt(0).findViewById<TextView>(R.id.description).text.toString())
        val db = Book_DB(a)

        // without the storage permission nothing starts
        val shown = Stand.dialog()
        // Without WRITE_EXTERNAL_STORAGE the click only requests it; the latest dialog is still
        // the same object, so no new one appeared.
        click(books.getChildAt(0).findViewById(R.id.container))
        assertTrue(shown === Stand.dialog())
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(a).lastRequestedPermission.requestedPermissions[0])
        shadowOf(Stand.app as android.app.Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Once the permission is granted, the click opens a dialog that press() accepts, one
        // request is queued, book 11 moves to 2 and its progress bar shows.
        click(books.getChildAt(0).findViewById(R.id.container))
        press()
        val manager = shadowOf(a.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        assertEquals(1, manager.requestCount)
        assertEquals(2, db.ASK_DURUM(11))
        assertEquals(View.VISIBLE, books.getChildAt(0).findViewById<ProgressBar>(R.id.progresbar).visibility)

        // the host's download manager fetches the file and reports it done
        val ids = (0L..9L).filter { manager.getRequest(it) != null }
        // The queued request's id is not known beforehand, so ids 0 to 9 are probed and the first
        // one found is used.
        val request = shadowOf(manager.getRequest(ids[0]))
        File(Constants.PATH).mkdirs()
        // Does the host download manager's work: copies the file from the request's URI to
        // PATH/11.pdf, marks the request successful and broadcasts completion with its id.
        URL(request.uri.toString()).openStream().use { input -> File(Constants.PATH + "11.pdf").outputStream().use { input.copyTo(it) } }
        request.status = DownloadManager.STATUS_SUCCESSFUL
        a.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids[0]))
        waitFor { true }
        // Success moves book 11 to 1, hides its progress bar and posts exactly one notification.
        assertEquals(1, db.ASK_DURUM(11))
        assertEquals(View.GONE, books.getChildAt(0).findViewById<ProgressBar>(R.id.progresbar).visibility)
        val posted = shadowOf(a.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
        assertEquals(1, posted.size)

        // the second book fails, then a download is cancelled with a long press
        click(books.getChildAt(1).findViewById(R.id.container))
        press()
        // The second request has the first id plus one; marking it failed puts book 12 back to 0,
        // leaves book 11 at 1 and shows the failure toast.
        shadowOf(manager.getRequest(ids[0] + 1)).status = DownloadManager.STATUS_FAILED
        a.sendBroadcast(Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, ids[0] + 1))
        waitFor { true }
        assertEquals(0, db.ASK_DURUM(12))
        assertEquals(1, db.ASK_DURUM(11))
        assertEquals("indirilirken bir hata oluştu", toast())
        click(books.getChildAt(1).findViewById(R.id.container))
        press()
        // A restarted download is at 2 again; a long press and press() cancel it back to 0.
        assertEquals(2, db.ASK_DURUM(12))
        longClick(books.getChildAt(1).findViewById(R.id.container))
        press()
        assertEquals(0, db.ASK_DURUM(12))
        // each download, done, failed or cancelled, lets its receivers go
        assertTrue(shadowOf(Stand.app as android.app.Application).registeredReceivers.none { it.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE) })
    }

    @Test
    fun aDownloadedBookOpensAtItsSavedPageAndCanBeDeletedOrCleared() {
        // The permission and 11.pdf are in place before the list is built, so only row 0 shows the
        // cihazda mark.
        shadowOf(Stand.app as android.app.Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        File(Constants.PATH).mkdirs()
        URL(server.url + "upload/book/kitap.pdf").openStream().use { input -> File(Constants.PATH + "11.pdf").outputStream().use { input.copyTo(it) } }
        val a = Stand.category(0)
        var books = list(Stand.tab(a, 3))
        assertEquals(View.VISIBLE, books.getChildAt(0).findViewById<View>(R.id.cihazda).visibility)
        assertEquals(View.GONE, books.getChildAt(1).findViewById<View>(R.id.cihazda).visibility)
        click(books.getChildAt(0).findViewById(R.id.container))
        var book = Stand.start(ABC_Book::class.java, shadowOf(a).nextStartedActivity)
        // The reader's text gives the file name, the current page counted from 1, and the page
        // count.
        assertEquals("11.pdf — 1 / 2", book.findViewById<PDFView>(R.id.pdfView).text.toString())
        // Page index 1 of 2 is saved when leaving with back, so the reopened reader shows "2 / 2".
        book.onPageChanged(1, 2)
        book.onBackPressed()
        book = Stand.start(ABC_Book::class.java, Intent(Stand.app, ABC_Book::class.java).putExtra(Constants._ID, 11))
        assertEquals("11.pdf — 2 / 2", book.findViewById<PDFView>(R.id.pdfView).text.toString())
        // leaving the book without back keeps its page too
        val reading = Robolectric.buildActivity(ABC_Book::class.java, Intent(Stand.app, ABC_Book::class.java).putExtra(Constants._ID, 11)).setup()
        reading.get().onPageChanged(0, 2)
        reading.pause()
        // Pausing alone saves page index 0, which reads back as 0.
        assertEquals(0, Book_DB(a).ASK_PAGE_NUMBER(11))

        // a card reused for the other book shows only that book's details
        val card = books.getChildViewHolder(books.getChildAt(0)) as com.dravora.dravora.Adapter.Book_Adapter.ViewHolder
        (books.adapter as com.dravora.dravora.Adapter.Book_Adapter).onBindViewHolder(card, 1)
        // After row 0's holder is rebound to position 1, position 0's device mark and description
        // must be gone; the holder is then bound back to 0.
        assertEquals(View.GONE, card.cihazda.visibility)
        assertEquals("", card.Descripion.text.toString())
        (books.adapter as com.dravora.dravora.Adapter.Book_Adapter).onBindViewHolder(card, 0)

        // A long press with the neutral button clears the saved page; a long press with press()
        // then deletes the file and resets the state to 0.
        longClick(books.getChildAt(0).findViewById(R.id.container))
        press(DialogInterface.BUTTON_NEUTRAL)
        assertEquals(0, Book_DB(a).ASK_PAGE_NUMBER(11))
        longClick(books.getChildAt(0).findViewById(R.id.container))
        press()
        assertFalse(File(Constants.PATH + "11.pdf").exists())
        assertEquals(0, Book_DB(a).ASK_DURUM(11))
    }

    @Test
    fun aCategorysLessonsAreReplacedWholeWithTheirBooks() {
        val db = Lessons_DB(Stand.app)
        // Category "k" is stored first, and its lessons are then added under that link.
        com.dravora.dravora.Database.Category_DB(Stand.app).ADD_ALL_RECORDS(listOf(com.dravora.dravora.Model.ABC_CategoryItem().apply { _LINK = "k" }), 0)
        fun lesson(link: String, book: Int) = ABC_LessonsItem().apply {
            // _ERROR is true only for book id 0, which marks a lesson stored without a book.
            _NAME = link; _LINK = link; _T_OK = 1; _BOOK = ABC_BOOK().apply { _ID = book; _NAME = "Kitap $book"; _ERROR = book == 0 }
        }
        db.ADD_CATEGORY_ALL(listOf(lesson("l1", 21), lesson("l2", 0)), "k")
        assertEquals(listOf("l1", "l2"), db.ADD_ALL("k").map { it._LINK })
        assertEquals("Kitap 21", db.ADD_ALL("k")[0]._BOOK!!._NAME)
        // a lesson the server dropped is hidden; a kept one keeps its book
        db.ADD_CATEGORY_ALL(listOf(lesson("l1", 21)), "k")
        val stored = db.ADD_ALL("k")
        assertEquals(listOf("l1"), stored.map { it._LINK })
        assertEquals("Kitap 21", stored[0]._BOOK!!._NAME)
        // a lesson stored without a book gets the one it is given later
        db.ADD_CATEGORY_ALL(listOf(lesson("l1", 21), lesson("l2", 22)), "k")
        assertEquals("Kitap 22", db.ADD_ALL("k")[1]._BOOK!!._NAME)

        val books = Book_DB(Stand.app)
        assertEquals(0, books.ASK_DURUM(21))
        // A book id never stored reads 0; UPDATE_SUCCES sets the state directly, and saving page 7
        // also makes it read 1.
        books.UPDATE_SUCCES(21, 2)
        assertEquals(2, books.ASK_DURUM(21))
        books.UPDATE_PAGE_NUMER(21, 7)
        assertEquals(7, books.ASK_PAGE_NUMBER(21))
        assertEquals(1, books.ASK_DURUM(21))
    }

    @Test
    fun aCategoryWithoutBooksOrUnitTestsHasOnlyItsTabs() {
        // Counts only the d4 requests sent after this point.
        val before = server.received.size
        // the second opening, within the cache time, reads the database
        repeat(2) {
            // Each of the two openings of category row 1 must show exactly the Testler and Dersler
            // tabs, while only one d4 request for lise2 goes out.
            val a = Stand.main()
            click(a.findViewById<RecyclerView>(R.id.rcyy).getChildAt(1).findViewById(R.id.rootCardView))
            waitFor("tabs") { a.findViewById<TabLayout>(R.id.tabs)?.tabCount ?: 0 > 0 }
            val tabs = a.findViewById<TabLayout>(R.id.tabs)
            assertEquals(listOf("Testler", "Dersler"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        }
        assertEquals(1, requests("d4", before).count { it["link"] == "lise2" })
    }
}
