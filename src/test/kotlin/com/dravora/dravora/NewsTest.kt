/*
 * Robolectric tests for the news list, a news item's screen, the comments screen, and the News_DB
 * and Comment_DB stores, run against Stand's test server. Helpers open each screen and wait until
 * its list has an adapter before a test reads rows. Some steps hold server replies behind
 * CountDownLatch objects so that states between a request and its reply can be checked, and the
 * latches are always released in finally. Changes to server.data are undone in finally as well.
 */
package com.dravora.dravora

import android.content.Intent
import android.preference.PreferenceManager
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.dravora.dravora.Database.Comment_DB
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.News_DB
import com.dravora.dravora.Model.ABC_News_Model
import com.dravora.dravora.Stand.click
import com.dravora.dravora.Stand.press
import com.dravora.dravora.Stand.requests
import com.dravora.dravora.Stand.rows
import com.dravora.dravora.Stand.server
import com.dravora.dravora.Stand.toast
import com.dravora.dravora.Stand.waitFor
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import java.util.concurrent.CountDownLatch
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class NewsTest {

    /**
     * Opens the news from the main screen's blog button and waits until the list has an adapter
     * and at least one row.
     */
    private fun news(): Pair<Dravora, RecyclerView> {
        val a = Stand.main()
        click(a.findViewById(R.id.blog))
        val list = a.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("news") { list.adapter != null && list.childCount > 0 }
        return a to list
    }

    /**
     * Starts the item screen with link, name, id and date extras and waits for its reaction list
     * to get an adapter.
     */
    private fun item(link: String, name: String, id: Int) = Stand.start(ABC_NEWS_IC::class.java, Intent(Stand.app, ABC_NEWS_IC::class.java)
            .putExtra(Constants._LINK, link).putExtra(Constants._NAME, name).putExtra(Constants._ID, id).putExtra(Constants._DATE, "10.12.2026"))
            .also { a -> waitFor("contents") { a.findViewById<RecyclerView>(R.id.recyclerview).adapter != null } }

    /**
     * Under Robolectric the reaction list has no laid-out rows until it is measured and laid out
     * (1000 by 400 here), and rows reads only laid-out children.
     */
    private fun counts(a: ABC_NEWS_IC) = rows(a.findViewById<RecyclerView>(R.id.recyclerview).also { it.measure(1000, 400); it.layout(0, 0, 1000, 400) }, R.id.amazingCount)

    private fun comments(id: Int): ABC_Comment {
        val a = Stand.start(ABC_Comment::class.java, Intent(Stand.app, ABC_Comment::class.java).putExtra(Constants._ID, id))
        waitFor("comments") { a.findViewById<ListView>(R.id.listview)?.adapter != null }
        return a
    }

    private fun shown(a: ABC_Comment): List<String> {
        val list = a.findViewById<ListView>(R.id.listview)
        // Each row is built through getView, so every comment is read, including those not
        // attached to the list.
        return (0 until list.adapter.count).map { list.adapter.getView(it, null, list).findViewById<TextView>(R.id.comment).text.toString() }
    }

    @Test
    fun theNewsListLoadsPagesAppendsAndRefreshes() {
        val start = server.received.size
        val (a, list) = news()
        assertEquals(listOf("Sonuçlar açıklandı", "Sınav giriş belgeleri", "Ders kitapları dağıtılıyor"), rows(list, R.id.text))
        // The dates shown must follow the server's order.
        assertEquals(listOf("10.12.2026", "01.10.2026", "20.09.2026"), rows(list, R.id.date))
        // the last row asked for the next page
        waitFor("next page") { list.adapter!!.itemCount == 5 }
        // The next-page call is a "b" request whose link field is "3".
        assertTrue(requests("b", start).any { it["link"] == "3" })
        // A news item stored from the list can still be voted on; ASK_AMAZING is true before any
        // vote.
        assertTrue(News_DB(a).ASK_AMAZING("kayit-donemi")!!)

        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe_refres_layout)
        val refresh = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }.get(swipe) as SwipeRefreshLayout.OnRefreshListener
        refresh.onRefresh()
        // With nothing newer on the server, a refresh only shows the newsnull toast.
        waitFor("no news") { toast() == a.getString(R.string.newsnull) }
        server.data.getAsJsonArray("news").add(JsonParser().parse("""{"id": 6, "name": "Yeni dönem", "icon": "", "link": "yeni-donem", "comment_ok": 1,
            "time": "17.12.2026", "content": "<p>Yeni dönem</p>", "content2": "false", "reactions": [0, 0, 0, 0, 0]}"""))
        // the list is emptied for the reload, and its rows go with it at once
        val reply = CountDownLatch(1)
        val page = CountDownLatch(1)
        try {
            // The refresh first sends b_2. Holding its reply and then the reload's "b" reply shows
            // the list empty between the two replies.
            val before = server.received.size
            server.held = reply
            refresh.onRefresh()
            waitFor("the refresh") { requests("b_2", before).isNotEmpty() }
            server.held = page
            reply.countDown()
            waitFor("the reload") { requests("b", before).isNotEmpty() }
            Stand.frames()
            assertEquals(0, list.childCount)
            page.countDown()
            // The item added above, with id 6, must now be first in the adapter's data.
            waitFor("newer news") { (list.adapter as com.dravora.dravora.Adapter.News_Adapter).list.firstOrNull()?._ID == 6 }
            // 600 ms and a frame give the row time to be bound before its text is read.
            Thread.sleep(600)
            Stand.frames()
            assertEquals("Yeni dönem", rows(list, R.id.text).firstOrNull())
        } finally {
            reply.countDown()
            page.countDown()
            // Index 5 is the sixth entry, the one added above.
            server.data.getAsJsonArray("news").remove(5)
        }
        // back shows the main list
        a.onBackPressed()
        // Frames run inside the wait so the restored list can lay out its two rows.
        waitFor("categories") { Stand.frames(); a.findViewById<RecyclerView>(R.id.rcyy)?.childCount == 2 }

        Stand.offline()
        val offline = Stand.main()
        click(offline.findViewById(R.id.blog))
        assertEquals(a.getString(R.string.gerekli), toast())
        // Offline, the blog button leaves the category list in place.
        assertTrue(offline.supportFragmentManager.findFragmentById(R.id.container) is com.dravora.dravora.Fragment.Category_List)
    }

    @Test
    fun aNewsItemShowsItsContentsAndVotesOnce() {
        val (a, list) = news()
        click(list.getChildAt(0).findViewById(R.id.linear))
        val intent = shadowOf(a).nextStartedActivity
        assertEquals("sonuclar", intent.getStringExtra(Constants._LINK))
        // A row click sends the item's link and id to the item screen.
        assertEquals(5, intent.getIntExtra(Constants._ID, 0))
        val n = Stand.start(ABC_NEWS_IC::class.java, intent)
        waitFor("contents") { n.findViewById<RecyclerView>(R.id.recyclerview).adapter != null }
        assertEquals("Sonuçlar açıklandı", n.findViewById<TextView>(R.id.title2).text.toString())
        assertEquals("10.12.2026", n.findViewById<TextView>(R.id.date).text.toString())
        assertTrue(shadowOf(n.findViewById<WebView>(R.id.webview1)).lastLoadDataWithBaseURL.data.contains("Sınav sonuçları açıklandı."))
        // This item's second part is never loaded.
        assertEquals(null, shadowOf(n.findViewById<WebView>(R.id.webview2)).lastLoadDataWithBaseURL)
        assertEquals(AdSize.BANNER, (n.findViewById<android.widget.RelativeLayout>(R.id.adMobView).getChildAt(0) as AdView).adSize)
        val before = counts(n)
        // One count for each of the five reactions.
        assertEquals(5, before.size)

        click(n.findViewById<RecyclerView>(R.id.recyclerview).getChildAt(1).findViewById(R.id.linear))
        waitFor("the vote") { toast() == n.getString(R.string.OK_Oy) }
        // A vote adds exactly one to the count of the chosen reaction.
        assertEquals((before[1].toInt() + 1).toString(), counts(n)[1])
        Thread.sleep(1100)
        Stand.frames()
        click(n.findViewById<RecyclerView>(R.id.recyclerview).getChildAt(2).findViewById(R.id.linear))
        // A second vote on the same item is refused.
        assertEquals(n.getString(R.string.Daha_Oy), toast())

        click(n.findViewById(R.id.floating))
        // Share goes through a chooser, so the text sits in the wrapped intent.
        val share = shadowOf(n).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("Sonuçlar açıklandı https://www.newsportal.example/sonuclar", share.getStringExtra(Intent.EXTRA_TEXT))
        click(n.findViewById(R.id.comment))
        assertEquals(5, shadowOf(n).nextStartedActivity.getIntExtra(Constants._ID, 0))
        n.onOptionsItemSelected(n.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.yorum))
        assertEquals(ABC_Comment::class.java.name, shadowOf(n).nextStartedActivity.component!!.className)

        // a second part with its larger ad; a failed vote is undone
        News_DB(Stand.app).SINGLE_ADD_RECORDS("sinav-tarihleri")
        val second = item("sinav-tarihleri", "Sınav tarihleri açıklandı", 2)
        assertTrue(shadowOf(second.findViewById<WebView>(R.id.webview2)).lastLoadDataWithBaseURL.data.contains("takvime"))
        assertEquals(AdSize.LARGE_BANNER, (second.findViewById<android.widget.RelativeLayout>(R.id.adMobView).getChildAt(0) as AdView).adSize)
        // Renaming the link on the server makes the vote fail there.
        server.data.getAsJsonArray("news")[1].asJsonObject.addProperty("link", "tasindi")
        try {
            click(second.findViewById<RecyclerView>(R.id.recyclerview).getChildAt(0).findViewById(R.id.linear))
            waitFor("the failed vote") { toast() == second.getString(R.string.ERR_OY) }
        } finally {
            server.data.getAsJsonArray("news")[1].asJsonObject.addProperty("link", "sinav-tarihleri")
        }
        // A failed vote leaves the item open to voting again.
        assertTrue(News_DB(Stand.app).ASK_AMAZING("sinav-tarihleri")!!)

        // a post the server no longer has shows the error in its loading dialog
        val gone = Stand.start(ABC_NEWS_IC::class.java, Intent(Stand.app, ABC_NEWS_IC::class.java).putExtra(Constants._LINK, "yok").putExtra(Constants._NAME, "Yok"))
        waitFor("the error") { Stand.dialog()?.findViewById<TextView>(R.id.message)?.text?.toString() == gone.getString(R.string.genel_err) }
        assertTrue(Stand.dialog()!!.isShowing)
    }

    @Test
    fun commentsShowWithTheirRepliesIndentedOrTheEmptyNote() {
        // A reply to comment 3, which is itself a reply, giving a second level of depth.
        val deeper = JsonParser().parse("""{"id": 9, "news": 5, "name": "Can", "text": "Teşekkürler.", "dislikes": 0, "likes": 0, "parent": 3}""")
        server.data.getAsJsonArray("comments").add(deeper)
        // The extra comment is removed once the screen has loaded, whether or not the load
        // succeeded.
        var a = try { comments(5) } finally { server.data.getAsJsonArray("comments").remove(deeper) }
        // Each reply directly follows the comment it answers.
        assertEquals(listOf("Notlar nereden görülüyor?", "Okulun sitesinden görülüyor.", "Teşekkürler.", "Sonuçlar çok hızlı geldi."), shown(a).take(4))
        val list = a.findViewById<ListView>(R.id.listview)
        val reply = list.adapter.getView(1, null, list)
        // each reply keeps its own depth's indent
        val second = list.adapter.getView(2, null, list)
        assertEquals(80, (reply.findViewById<LinearLayout>(R.id.linear).layoutParams as LinearLayout.LayoutParams).leftMargin)
        // The indent grows by 80 per level: 80 at depth one and 160 at depth two.
        assertEquals(160, (second.findViewById<LinearLayout>(R.id.linear).layoutParams as LinearLayout.LayoutParams).leftMargin)
        // text_1, the empty note, stays hidden while there are comments.
        assertEquals(View.GONE, a.findViewById<View>(R.id.text_1).visibility)

        a = comments(1)
        // Item 1 has no comments, so the note shows and the list is empty.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.text_1).visibility)
        assertEquals(0, a.findViewById<ListView>(R.id.listview).adapter.count)
    }

    @Test
    fun aGuestNamesThemselvesWritesAndRenames() {
        val a = comments(4)
        val field = a.findViewById<EditText>(R.id.editText)
        click(field)
        // Touching the field shows the send action.
        assertTrue(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.send).isVisible)
        a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.send))
        assertEquals(a.getString(R.string.Empty_Comment), toast())

        field.setText("Ben de indirdim.")
        a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.send))
        // With no name stored, sending first asks for one in a dialog; press() confirms it.
        Stand.dialog()!!.findViewById<EditText>(R.id.edit_name).setText("Elif")
        press()
        waitFor("the comment") { shown(a).size == 2 }
        Stand.frames()
        assertEquals("Ben de indirdim.", a.findViewById<ListView>(R.id.listview).getChildAt(0).findViewById<TextView>(R.id.comment).text.toString())
        assertEquals("Elif", requests("c_a").last()["name"])
        // The given name is sent with the comment and kept for later comments.
        assertEquals("Elif", PreferenceManager.getDefaultSharedPreferences(a).getString(Constants.KEY_USER_NAME, ""))
        // After posting, the send action is hidden until the field is touched again.
        assertFalse(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.send).isVisible)

        click(field)
        // The edit action reopens the name dialog and stores the new name.
        a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.edit))
        Stand.dialog()!!.findViewById<EditText>(R.id.edit_name).setText("Elif K.")
        press()
        assertEquals("Elif K.", PreferenceManager.getDefaultSharedPreferences(a).getString(Constants.KEY_USER_NAME, ""))
    }

    @Test
    fun aReplyGoesUnderItsCommentOneLevelDeeper() {
        // A stored name means no name dialog comes up here.
        PreferenceManager.getDefaultSharedPreferences(Stand.app).edit().putString(Constants.KEY_USER_NAME, "Can").commit()
        val a = comments(5)
        val list = a.findViewById<ListView>(R.id.listview)
        val target = shown(a).indexOf("Sonuçlar çok hızlı geldi.")
        click(list.adapter.getView(target, null, list).findViewById(R.id.yanitla))
        val field = a.findViewById<EditText>(R.id.editText)
        // Choosing reply puts the author's name in the field's hint.
        assertEquals("Yanıtla: Ayşe", field.hint.toString())
        field.setText("Bence de.")
        a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.send))
        waitFor("the reply") { shown(a).contains("Bence de.") }
        assertEquals(target + 1, shown(a).indexOf("Bence de."))
        // The reply is placed right after its target, and its request carries bro "1".
        assertEquals("1", requests("c_a").last()["bro"])
        val row = list.adapter.getView(target + 1, null, list)
        assertEquals(80, (row.findViewById<LinearLayout>(R.id.linear).layoutParams as LinearLayout.LayoutParams).leftMargin)

        // the next comment is a plain one again
        click(field)
        field.setText("Teşekkürler.")
        a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.send))
        waitFor("the comment") { shown(a).firstOrNull() == "Teşekkürler." }
        assertEquals("0", requests("c_a").last()["bro"])

        // a reply given up with back leaves the next comment a plain one
        click(list.adapter.getView(shown(a).indexOf("Sonuçlar çok hızlı geldi."), null, list).findViewById(R.id.yanitla))
        // Back drops the pending reply, so the next comment goes out with bro "0".
        a.onBackPressed()
        click(field)
        field.setText("Bir şey daha.")
        a.onOptionsItemSelected(a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.send))
        waitFor("the comment") { shown(a).firstOrNull() == "Bir şey daha." }
        assertEquals("0", requests("c_a").last()["bro"])
    }

    @Test
    fun aCommentIsLikedOnceAndAFailedLikeCanBeTriedAgain() {
        val a = comments(5)
        val list = a.findViewById<ListView>(R.id.listview)
        val p = shown(a).indexOf("Notlar nereden görülüyor?")
        // The like count is read before clicking so the check below expects exactly one more.
        val likes = list.adapter.getView(p, null, list).findViewById<TextView>(R.id.irlike).text.toString().toInt()
        click(list.adapter.getView(p, null, list).findViewById(R.id.irlikeimg))
        waitFor("the like") { list.adapter.getView(p, null, list).findViewById<TextView>(R.id.irlike).text.toString().toInt() == likes + 1 }
        click(list.adapter.getView(p, null, list).findViewById(R.id.notirlikeimg))
        // After a like, the dislike is refused with Daha_Secim.
        assertEquals(a.getString(R.string.Daha_Secim), toast())

        // the server no longer knows a comment: the like fails and is freed
        val q = shown(a).indexOf("Okulun sitesinden görülüyor.")
        val comment = server.data.getAsJsonArray("comments").map { it.asJsonObject }.first { it["id"].asInt == 3 }
        // With id 99 the server no longer knows comment 3, so its like fails.
        comment.addProperty("id", 99)
        try {
            click(list.adapter.getView(q, null, list).findViewById(R.id.irlikeimg))
            waitFor("the failure") { toast() == a.getString(R.string.ERR) }
        } finally {
            comment.addProperty("id", 3)
        }
        // The failed like removed its record, so Add_Record can store it again.
        assertTrue(Comment_DB(a).Add_Record("3", false))
    }

    @Test
    fun newsLinksAndVotesAreStoredOncePerLink() {
        val db = News_DB(Stand.app)
        // Two models with the same link are stored as one row, as the query below counts.
        db.ADD_ALL_RECORDS(listOf(ABC_News_Model().apply { _LINK = "a" }, ABC_News_Model().apply { _LINK = "a" }))
        db.SINGLE_ADD_RECORDS("a")
        assertTrue(db.ASK_AMAZING("a")!!)
        db.UPDATE_AMAZING("a", 1)
        // UPDATE_AMAZING with 1 marks the link as voted. An unknown link also answers false.
        assertFalse(db.ASK_AMAZING("a")!!)
        assertFalse(db.ASK_AMAZING("b")!!)
        assertEquals(1, com.dravora.dravora.Database.New_DB(Stand.app).readableDatabase.rawQuery("SELECT * FROM news WHERE _link = ?", arrayOf("a")).count)

        val comments = Comment_DB(Stand.app)
        assertTrue(comments.Add_Record("7", false))
        // A repeated Add_Record for the same id is refused until DELETE_COMMENT removes it.
        assertFalse(comments.Add_Record("7", false))
        comments.DELETE_COMMENT("7")
        assertTrue(comments.Add_Record("7", false))
    }
}
