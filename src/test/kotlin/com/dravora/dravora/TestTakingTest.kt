package com.dravora.dravora

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Vibrator
import android.preference.PreferenceManager
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.dravora.dravora.Database.Answers_DB
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.New_DB
import com.dravora.dravora.Database.Test_DB
import com.dravora.dravora.Fragment.Test_One
import com.dravora.dravora.Model.ABC_TestItem
import com.dravora.dravora.Stand.click
import com.dravora.dravora.Stand.longClick
import com.dravora.dravora.Stand.press
import com.dravora.dravora.Stand.rows
import com.dravora.dravora.Stand.server
import com.dravora.dravora.Stand.toast
import com.dravora.dravora.Stand.waitFor
import com.google.android.gms.ads.reward.RewardItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TestTakingTest {
    /**
     * A getter, so each use reads the default preferences of the current test's application.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(Stand.app)

    /** The nested test list of the lesson row p in a Tests tab, once it has loaded. */
    private fun tests(page: View, p: Int): RecyclerView {
        val lessons = page.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor("lessons") { lessons.childCount > p }
        val row = lessons.getChildAt(p)
        // Taps the lesson header only when its nested list is not already shown, so an opened
        // lesson is not tapped a second time.
        if (row.findViewById<View>(R.id.rcy).visibility != View.VISIBLE) click(row.findViewById(R.id.tiklanan))
        val list = row.findViewById<RecyclerView>(R.id.rcy)
        // Needs both an adapter and at least one laid-out child, because rows are read by child
        // index right after.
        waitFor("tests") { list.adapter != null && list.childCount > 0 }
        return list
    }

    private fun open(intent: Intent): ABC_TEST {
        val test = Stand.start(ABC_TEST::class.java, intent)
        // The question fragment's view in R.id.container is what appears once the questions have
        // arrived and been handled.
        waitFor("questions") { test.supportFragmentManager.findFragmentById(R.id.container)?.view != null }
        return test
    }

    /** A stored test opened directly, in the given answer style and view. */
    private fun test(link: String = "t102", stil: String = "1", view: String = "1"): ABC_TEST {
        Stand.fresh()
        // commit, not apply, so the style and view are stored before the activity reads them at
        // start.
        prefs.edit().putString(Constants.KEY_STIL, stil).putString(Constants.KEY_VIEW, view).commit()
        // Stores the test row only when the lookup finds none, so calling this again in one test
        // adds no duplicate; date id 61 matches the DATE_ID extra sent below.
        if (Test_DB(Stand.app).RC_(link)._LINK == "") Test_DB(Stand.app).QR_ADD(ABC_TestItem().apply { _LINK = link; _NAME = link; _TEST_DATE_ID = 61 })
        return open(Intent(Stand.app, ABC_TEST::class.java).putExtra(Constants._LINK, link).putExtra(Constants._NAME, "Matematik").putExtra(Constants.DATE_ID, 61))
    }

    /** The page of question q in the pager view, shown. */
    private fun page(test: ABC_TEST, q: Int): View {
        val pager = test.findViewById<ViewPager>(R.id.viewPager)
        // No smooth scroll, so the page is placed at once rather than after an animation.
        pager.setCurrentItem(q, false)
        waitFor { true }
        // The stored question is HTML, so it is rendered to plain text before being compared with
        // the page's soru text.
        val question = android.text.Html.fromHtml(ABC_TEST.list[q]._NAME).toString()
        // A ViewPager keeps neighbouring pages as children in no fixed order, so the page is found
        // by its question text rather than by child index.
        return (0 until pager.childCount).map { pager.getChildAt(it) }.first { it.findViewById<TextView>(R.id.soru).text.toString() == question }
    }

    /**
     * Options are counted from 1, so option 2 is child 1 of the page's option row.
     */
    private fun answer(test: ABC_TEST, q: Int, option: Int) = click(page(test, q).findViewById<ViewGroup>(R.id.linear).getChildAt(option - 1))

    /** A tap that slides the pager, and the frames that draw the slide. */
    private fun slide(test: ABC_TEST, view: View) {
        click(view)
        // One second of looper time lets the smooth-scroll animation run its course.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // Runs the scroller step a draw would run, so the pager's scroll position catches up with
        // the page it slid to.
        test.findViewById<ViewPager>(R.id.viewPager).computeScroll()
    }

    /**
     * Robolectric records the drawable resource a background was inflated from, so marks can be
     * compared with R.drawable ids.
     */
    private fun background(view: View) = shadowOf(view.background).createdFromResId

    private fun menu(test: ABC_TEST, id: Int) {
        // Calls the handler directly with the toolbar's own menu item, which is what a tap on that
        // item reaches.
        test.onOptionsItemSelected(test.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id))
        waitFor { true }
    }

    private fun item(test: ABC_TEST, id: Int) = test.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id)

    private fun text(test: Activity, id: Int) = test.findViewById<TextView>(id).text.toString()

    /**
     * In order: the pass/fail label, the percentage, then the counts of right, wrong and empty
     * answers.
     */
    private fun result(test: ABC_TEST) = listOf(R.id.basarilitext, R.id.basarilitext2, R.id.dogrutext, R.id.yanlistext, R.id.bostext).map { text(test, it) }

    @Test
    fun theTestsTabListsALessonsTestsAndOpensOne() {
        val a = Stand.category(0)
        val list = tests(Stand.tab(a, 0), 0)
        assertEquals(listOf("2019-Ekim", "2020-Mart"), rows(list, R.id.title))
        assertEquals(listOf("4", "4"), rows(list, R.id.Remaining))
        assertEquals(listOf("2", "3"), rows(list, R.id.sort))

        click(list.getChildAt(0).findViewById(R.id.Scope))
        // Robolectric's nextStartedActivity takes the intent off its queue, so a later null means
        // that no new activity was started.
        val intent = shadowOf(a).nextStartedActivity
        assertEquals("t101", intent.getStringExtra(Constants._LINK))
        assertEquals("Matematik", intent.getStringExtra(Constants._NAME))
        assertEquals(60, intent.getIntExtra(Constants.DATE_ID, 0))
        val test = open(intent)
        assertEquals("2019-Ekim", test.findViewById<Toolbar>(R.id.toolbar).subtitle)
        assertEquals(4, ABC_TEST.list.size)
        // the server's social links show in the menu
        assertTrue(item(test, R.id.instagram_1).isVisible)
        assertTrue(item(test, R.id.youtube_1).isVisible)
        assertFalse(item(test, R.id.instagram_2).isVisible)
        menu(test, R.id.youtube_1)
        assertEquals("https://www.youtube.com/dravora_kanal", shadowOf(test).nextStartedActivity.dataString)

        // a lesson row reused for the other lesson starts closed
        val lessons = Stand.tab(a, 0).findViewById<RecyclerView>(R.id.recyclerView)
        // Takes the first lesson row, which tests() opened, and binds it again to lesson 1 as a
        // recycled row would be.
        val open = lessons.getChildViewHolder(lessons.getChildAt(0)) as com.dravora.dravora.Adapter.Category_Adapter.ViewHolder
        (lessons.adapter as com.dravora.dravora.Adapter.Category_Adapter).onBindViewHolder(open, 1)
        assertEquals(View.GONE, open.rcy.visibility)

        // with the channel listed first, each item opens its own account
        server.data.getAsJsonObject("social").add("t102", JsonParser().parse("""[{"name": "kanal2", "tip": "youtube"}, {"name": "ders2", "tip": "instagram"}]"""))
        try {
            // test() opens t102 directly, so the changed social list is the one its menu is built
            // from.
            val second = test("t102")
            menu(second, R.id.youtube_1)
            assertEquals("https://www.youtube.com/kanal2", shadowOf(second).nextStartedActivity.dataString)
            menu(second, R.id.instagram_2)
            assertEquals("https://www.instagram.com/ders2", shadowOf(second).nextStartedActivity.dataString)
        } finally {
            server.data.getAsJsonObject("social").remove("t102")
        }
    }

    @Test
    fun aFinishedTestHidesUntilShownAndLongPressesClearAnswers() {
        val a = Stand.category(0)
        var list = tests(Stand.tab(a, 0), 1)
        // the older test date comes after its marker row
        assertEquals(listOf("2019-Ekim", "", "2018-Nisan"), rows(list, R.id.title))
        // a test's row reused for the marker opens nothing
        val rowsAdapter = list.adapter as com.dravora.dravora.Adapter.CategoryIcTest_Adapter
        val first = list.getChildViewHolder(list.getChildAt(0)) as com.dravora.dravora.Adapter.CategoryIcTest_Adapter.ViewHolder
        // Binds the first test row's holder to position 1, the marker, to check that its click
        // handler follows the new binding.
        rowsAdapter.onBindViewHolder(first, 1)
        click(first.scope)
        assertNull(shadowOf(a).nextStartedActivity)
        // Binds it back to position 0, so that child 0 again opens the first test when it is
        // clicked further down.
        rowsAdapter.onBindViewHolder(first, 0)
        click(list.getChildAt(2).findViewById(R.id.Scope))
        val test = open(shadowOf(a).nextStartedActivity)
        // Answers the four questions of t202 with their right options, which gives 100 percent, 4
        // right and none wrong or empty.
        for ((q, option) in listOf(0 to 2, 1 to 3, 2 to 1, 3 to 4)) answer(test, q, option)
        menu(test, R.id.test_finish)
        assertEquals(listOf("Başarılı", "100", "4", "0", "0"), result(test))
        click(list.getChildAt(0).findViewById(R.id.Scope))
        // The 2019-Ekim test gets one answer and is finished, so it is left with 3 remaining and
        // is not hidden.
        val other = open(shadowOf(a).nextStartedActivity)
        answer(other, 0, 2)
        menu(other, R.id.test_finish)

        // all right: the test is finished and hides until finished tests are shown
        val b = Stand.category(0)
        list = tests(Stand.tab(b, 0), 1)
        assertEquals(listOf("2019-Ekim", ""), rows(list, R.id.title))
        // Turns on showing finished tests; the rows are rebuilt, so the nested list is looked up
        // again.
        b.findViewById<android.support.v7.widget.SwitchCompat>(R.id.sb_md).isChecked = true
        waitFor { true }
        list = tests(Stand.tab(b, 0), 1)
        // The marker row has no count, so the filter leaves 3 for 2019-Ekim and 0 for the finished
        // test.
        assertEquals(listOf("3", "0"), rows(list, R.id.Remaining).filter { it.isNotEmpty() })
        longClick(list.getChildAt(2).findViewById(R.id.Scope))
        press()
        // Confirming the long press cleared the finished test's answers, so its remaining count
        // returns to all 4.
        assertEquals(listOf("3", "4"), rows(list, R.id.Remaining).filter { it.isNotEmpty() })
        assertEquals(0, answersOf("t202"))

        // all answers of a lesson go with a long press on its row
        Answers_DB(Stand.app).apply { ABC_TEST._TEST_ID = 77; Add_Record(1, 1, 1) }
        Test_DB(Stand.app).ADD_ALL(listOf(ABC_TestItem().apply { _LINK = "t777"; _NAME = "x"; _TEST_DATE_ID = 60 }), "tde1", false)
        longClick(Stand.tab(b, 0).findViewById<RecyclerView>(R.id.recyclerView).getChildAt(1).findViewById(R.id.tiklanan))
        press()
        assertEquals(b.getString(R.string.Clear_OK), b.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
    }

    private fun answersOf(link: String): Int {
        // Points ABC_TEST._TEST_ID at the stored id of this link, since Count reads that field;
        // the !! throws if the link has no stored id.
        ABC_TEST._TEST_ID = com.dravora.dravora.Database.General_DB(Stand.app).ASK_ID(link, Constants.TEST)!!
        return Answers_DB(Stand.app).Count()
    }

    @Test
    fun thePagerViewMarksAnswersPagesAndFinishesAndALaterRunShowsThem() {
        // Option 2 is the right answer of question 1 in t102, so the tap gives the golge mark, the
        // tick, the Yes sound and a vibration.
        var test = test("t102")
        val vibrator = Stand.app.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        answer(test, 0, 2)
        var answers = page(test, 0).findViewById<ViewGroup>(R.id.linear)
        assertEquals(R.drawable.golge, background(answers.getChildAt(1)))
        assertEquals(R.drawable.tick, background(answers.getChildAt(1).findViewById(R.id.tick)))
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ABC_TEST.Yes).state)
        assertTrue(shadowOf(vibrator).isVibrating)

        // Option 1 of question 2 is wrong: it is marked with the error icon, and option 3, the
        // right one, is ticked.
        answer(test, 1, 1)
        answers = page(test, 1).findViewById(R.id.linear)
        assertEquals(R.drawable.golgee, background(answers.getChildAt(0)))
        assertEquals(R.drawable.error, background(answers.getChildAt(0).findViewById(R.id.tick)))
        assertEquals(R.drawable.tick, background(answers.getChildAt(2).findViewById(R.id.tick)))
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ABC_TEST.No).state)
        // A second tap on a question that has already been judged is refused with the Displayed
        // toast and changes nothing.
        answer(test, 1, 3)
        assertEquals(test.getString(R.string.Displayed), toast())

        // the prev/next panel pages and shows the position; next on the last page finishes
        assertEquals(View.VISIBLE, test.findViewById<View>(R.id.xx).visibility)
        page(test, 2)
        val panel = Test_One.prev_next.view!!
        // The position shown is the page index plus one, so page 2 reads 3 of 4.
        assertEquals("3", panel.findViewById<TextView>(R.id.yer).text.toString())
        assertEquals("4", panel.findViewById<TextView>(R.id.adet).text.toString())
        slide(test, panel.findViewById(R.id.next))
        assertEquals(3, test.findViewById<ViewPager>(R.id.viewPager).currentItem)
        assertEquals("4", panel.findViewById<TextView>(R.id.yer).text.toString())
        slide(test, panel.findViewById(R.id.prev))
        assertEquals(2, test.findViewById<ViewPager>(R.id.viewPager).currentItem)
        page(test, 3)
        // On the last page next slides nowhere and finishes instead.
        click(panel.findViewById(R.id.next))
        // One right, one wrong and two empty out of four gives 25 percent and a fail.
        assertEquals(listOf("Başarısız", "25", "1", "1", "2"), result(test))
        // The time text may be empty or carry its saniye unit, so either is accepted.
        assertTrue(text(test, R.id.zaman).isEmpty() || text(test, R.id.zaman).contains("saniye"))

        click(test.findViewById(R.id.kontrolet))
        // The check button removes the finish fragment and shows finish_button, which leads back
        // to the result.
        assertNull(test.supportFragmentManager.findFragmentById(R.id.finish_container))
        assertEquals(View.VISIBLE, test.findViewById<View>(R.id.finish_button).visibility)
        test.onBackPressed()
        assertTrue(test.isFinishing)

        // a later run marks the questions answered before
        test = test("t102")
        // The new run marks question 1 as answered before and keeps the earlier marks: the tick on
        // option 2 of question 1 and the error on option 1 of question 2.
        assertEquals("DAHA ÖNCE", page(test, 0).findViewById<TextView>(R.id.empty).text.toString())
        assertEquals(R.drawable.tick, background(page(test, 0).findViewById<ViewGroup>(R.id.linear).getChildAt(1).findViewById(R.id.tick)))
        assertEquals(R.drawable.error, background(page(test, 1).findViewById<ViewGroup>(R.id.linear).getChildAt(0).findViewById(R.id.tick)))
        // leaving the right-before filter clears those marks
        menu(test, R.id.dogru)
        // The filter's state is kept under the preference key dogru, and turning it off stores
        // false.
        assertFalse(prefs.getBoolean("dogru", true))
        assertEquals(0, ABC_TEST._LIST[0].tiklanma)
        menu(test, R.id.test_finish)
        // The earlier marks no longer count as right, so the result is a fail with 0 percent.
        assertEquals(listOf("Başarısız", "0", "0", "0 + 1", "3"), result(test))
        click(test.findViewById(R.id.testtencik))
        assertTrue(test.isFinishing)
    }

    @Test
    fun theListViewAnswersAndFinishesFromItsLastRow() {
        // View 2 is the list view, which has one row per question plus a last row that finishes.
        val test = test("t101", view = "2")
        val list = test.findViewById<ListView>(R.id.listview)
        assertEquals(5, list.adapter.count)
        val first = list.adapter.getView(0, null, list)
        assertEquals("SORU 1", first.findViewById<TextView>(R.id.enust).text.toString())
        // The first child of a row's option group is the option itself, so this taps option 1 of
        // question 1, a wrong answer.
        click((first.findViewById<ViewGroup>(R.id.linear).getChildAt(0) as ViewGroup).getChildAt(0))
        assertEquals(1, ABC_TEST._LIST[0].yanlis)
        click(list.adapter.getView(4, null, list))
        // One wrong answer and three empty ones out of four give 0 percent.
        assertEquals(listOf("Başarısız", "0", "0", "1", "3"), result(test))
    }

    @Test
    fun theTestMenuAppliesAndRemembersItsSettings() {
        var test = test("t101")
        menu(test, R.id.ses)
        assertFalse(ABC_TEST.SES_OK)
        menu(test, R.id.titresim)
        assertFalse(ABC_TEST.VIB_OK)
        menu(test, R.id.yanlis)
        assertFalse(ABC_TEST.yanlis)
        menu(test, R.id.prev_next)
        assertEquals(View.GONE, test.findViewById<View>(R.id.xx).visibility)
        // The style item sets ABC_TEST.Test_Stil to its number.
        menu(test, R.id.stil_three)
        assertEquals(3, ABC_TEST.Test_Stil)
        menu(test, R.id.two)
        // View two puts the list fragment in the container, and the pager-only prev/next item is
        // hidden.
        assertTrue(test.supportFragmentManager.findFragmentById(R.id.container) is com.dravora.dravora.Fragment.Test_Two)
        assertFalse(item(test, R.id.prev_next).isVisible)

        // Opening again without a DATE_ID still restores every setting from the preferences.
        test = open(Intent(Stand.app, ABC_TEST::class.java).putExtra(Constants._LINK, "t101").putExtra(Constants._NAME, "x"))
        assertFalse(item(test, R.id.ses).isChecked)
        assertFalse(item(test, R.id.titresim).isChecked)
        assertFalse(item(test, R.id.yanlis).isChecked)
        assertTrue(item(test, R.id.stil_three).isChecked)
        assertTrue(item(test, R.id.two).isChecked)
        menu(test, R.id.one)
        assertTrue(item(test, R.id.prev_next).isVisible)
        // The panel item is shown again in the pager view and stays unchecked, as it was switched
        // off above.
        assertFalse(item(test, R.id.prev_next).isChecked)
        menu(test, R.id.stil_one)
        assertEquals("1", prefs.getString(Constants.KEY_STIL, ""))

        // sound switched off in the drawer stays off in the next test of the same run
        menu(test, R.id.ses)
        assertTrue(ABC_TEST.SES_OK)
        // Stand.main resets the screens' shared state, but SES_OK is not part of that reset, so
        // the drawer's sound button is what switches it off here.
        click(Stand.main().findViewById<android.support.design.widget.NavigationView>(R.id.nav_view).getHeaderView(0).findViewById(R.id.buttonses))
        test = open(Intent(Stand.app, ABC_TEST::class.java).putExtra(Constants._LINK, "t101").putExtra(Constants._NAME, "x"))
        assertFalse(ABC_TEST.SES_OK)
        assertFalse(item(test, R.id.ses).isChecked)
    }

    @Test
    fun backBeforeFinishingAsksAndAfterwardsGoesThroughTheFinish() {
        var test = test("t101")
        answer(test, 0, 2)
        test.onBackPressed()
        assertEquals(test.getString(R.string.Exit_Question), Stand.dialog()!!.findViewById<TextView>(android.support.v7.appcompat.R.id.alertTitle).text.toString())
        // Confirming the exit question finishes the activity and keeps the one answer that was
        // given.
        press()
        assertTrue(test.isFinishing)
        assertEquals(1, answersOf("t101"))

        test = test("t101")
        menu(test, R.id.test_finish)
        test.onBackPressed()
        // After a finish, back hides the finish container and leaves the screen.
        assertEquals(View.GONE, test.findViewById<View>(R.id.finish_container).visibility)
        assertTrue(test.isFinishing)

        // a closed test lets its sounds go
        server.held = java.util.concurrent.CountDownLatch(1)
        val run = try {
            Robolectric.buildActivity(ABC_TEST::class.java, Intent(Stand.app, ABC_TEST::class.java).putExtra(Constants._LINK, "t101").putExtra(Constants._NAME, "x")).setup()
        } finally {
            server.held.countDown()
        }
        waitFor("questions") { run.get().supportFragmentManager.findFragmentById(R.id.container)?.view != null }
        // The players are captured before destroy, because the checks below look at these same
        // objects.
        val sounds = listOf(ABC_TEST.Yes, ABC_TEST.No)
        run.pause().stop().destroy()
        // END is the state of a released player.
        assertEquals(listOf(ShadowMediaPlayer.State.END, ShadowMediaPlayer.State.END), sounds.map { shadowOf(it).state })

        // a test whose questions never came: the items that need them do nothing
        test = Stand.start(ABC_TEST::class.java, Intent(Stand.app, ABC_TEST::class.java).putExtra(Constants._LINK, "yok").putExtra(Constants._NAME, "x"))
        waitFor("the error") { Stand.dialog()?.findViewById<TextView>(R.id.message)?.text?.toString() == test.getString(R.string.genel_err) }
        Stand.dialog()!!.cancel()
        menu(test, R.id.dogru)
        menu(test, R.id.stil_one)
        // With no questions, the filter and style items leave the container empty.
        assertNull(test.supportFragmentManager.findFragmentById(R.id.container))

        // a test without questions finishes with nothing counted
        val questions = server.data.remove("questions")
        server.data.add("questions", JsonArray())
        // The questions are put back in finally, even if opening the test fails.
        test = try { test("t101") } finally { server.data.add("questions", questions) }
        menu(test, R.id.test_finish)
        // With zero questions every count is 0, and the percentage comes out as 0 as well.
        assertEquals(listOf("Başarısız", "0", "0", "0", "0"), result(test))
    }

    @Test
    fun aUnitTestOpensOnlyAfterTheRewardAndThenForADay() {
        val a = Stand.category(0)
        // Tab 2 lists the unit tests, which open only once a rewarded video has been watched.
        val list = tests(Stand.tab(a, 2), 0)
        assertEquals(listOf("1. Ünite Testi", "2. Ünite Testi"), rows(list, R.id.title))
        click(list.getChildAt(0).findViewById(R.id.Scope))
        // The first tap only starts loading the ad and shows this toast; nothing opens yet.
        assertEquals("Bir kaç saniye bekleyiniz.\nReklam yükleniyor.", toast())
        assertNull(shadowOf(a).nextStartedActivity)

        // the ad network's part: the video was watched to the end
        a.onRewarded(object : RewardItem {})
        // The reward followed by closing the video is what starts the test, with the link of the
        // row that was tapped.
        a.onRewardedVideoAdClosed()
        val intent = shadowOf(a).nextStartedActivity
        assertEquals("u101", intent.getStringExtra(Constants._LINK))
        assertEquals(ABC_TEST::class.java.name, intent.component!!.className)

        // u101 now opens straight away; u102 was never unlocked, so it opens nothing.
        click(list.getChildAt(0).findViewById(R.id.Scope))
        assertEquals("u101", shadowOf(a).nextStartedActivity.getStringExtra(Constants._LINK))
        click(list.getChildAt(1).findViewById(R.id.Scope))
        assertNull(shadowOf(a).nextStartedActivity)

        // closing the video early leaves it locked
        a.onRewardedVideoAdClosed()
        // A close with no reward before it leaves the test locked and shows this toast.
        assertEquals("Sonuna kadar izlemelisiniz.", toast())
        // a day later the unlock has run out
        New_DB(Stand.app).writableDatabase.execSQL("UPDATE rewarded SET _size = _size - 90000000")
        click(list.getChildAt(0).findViewById(R.id.Scope))
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun answerStylesTwoToFiveJudgeOnTheirOwnClicks() {
        // Each question's state is read as its click count, right count and wrong count.
        fun state(q: Int) = ABC_TEST._LIST[q].let { listOf(it.tiklanma, it.dogru, it.yanlis) }
        fun mark(test: ABC_TEST, q: Int, option: Int) = background(page(test, q).findViewById<ViewGroup>(R.id.linear).getChildAt(option - 1))

        // 2: a wrong first answer leaves one more try
        var test = test(stil = "2")
        answer(test, 0, 1)
        assertEquals(test.getString(R.string.Last), toast())
        // The wrong first answer counts one click and one wrong.
        assertEquals(listOf(1, 0, 1), state(0))
        answer(test, 0, 2)
        // The right second answer takes the wrong count back to 0, which leaves two clicks, one
        // right and none wrong.
        assertEquals(listOf(2, 1, 0), state(0))

        // 3: the first click only greys, the second is judged
        test = test(stil = "3")
        answer(test, 0, 3)
        assertEquals(listOf(1, 0, 0), state(0))
        // The first click is counted but not judged, and the option only gets the grey gol mark.
        assertEquals(R.drawable.gol, mark(test, 0, 3))
        answer(test, 0, 1)
        // The second click, on wrong option 1, is the one that is judged.
        assertEquals(listOf(2, 0, 1), state(0))

        // 4: another option moves the grey mark, the same one twice confirms
        test = test(stil = "4")
        answer(test, 0, 3)
        answer(test, 0, 2)
        assertEquals(listOf(1, 0, 0), state(0))
        // Moving to option 2 gives the old option the golg mark and the new one gol.
        assertEquals(R.drawable.golg, mark(test, 0, 3))
        assertEquals(R.drawable.gol, mark(test, 0, 2))
        answer(test, 0, 2)
        // Tapping option 2 a second time confirms it and judges it right.
        assertEquals(listOf(2, 1, 0), state(0))

        // 5: nothing is judged until the end
        test = test(stil = "5")
        answer(test, 0, 1)
        answer(test, 0, 2)
        answer(test, 1, 1)
        // Two clicks on question 1 still count as one, and nothing is judged.
        assertEquals(listOf(1, 0, 0), state(0))
        menu(test, R.id.test_finish)
        assertEquals(listOf("Başarısız", "25", "1", "1", "2"), result(test))
        // The last choice on each question is judged: option 2 is right for question 1 and option
        // 1 is wrong for question 2, which gives 25 percent.
        assertEquals(listOf(1, 1), listOf(ABC_TEST._LIST[0].dogru, ABC_TEST._LIST[1].yanlis))
    }

    @Test
    fun storedAnswersAndTheTestSyncKeepOneRowEach() {
        val answers = Answers_DB(Stand.app)
        ABC_TEST._TEST_ID = 5
        answers.Add_Record(1, 2, 1)
        answers.Add_Record(1, 3, 0)
        answers.Add_Record(2, 4, 1)
        // Three records under test 5 give a count of 1.
        assertEquals(1, answers.Count())
        ABC_TEST._TEST_ID = 6
        // The count follows ABC_TEST._TEST_ID, so test 6 sees none of test 5's records.
        assertEquals(0, answers.Count())

        val db = Test_DB(Stand.app)
        fun item(link: String, date: Int) = ABC_TestItem().apply { _LINK = link; _NAME = link; _TEST_DATE_ID = date }
        // The last flag keeps two sets apart under one key: dated tests (false) and unit tests
        // (true).
        db.ADD_ALL(listOf(item("a1", 60), item("a2", 61), item("u1", 997)), "mat1", false)
        db.ADD_ALL(listOf(item("u1", 997)), "mat1", true)
        ABC_TEST._LINK = "a1"
        // The count update goes to the test whose link is in ABC_TEST._LINK, which is a1.
        db.UPDATE_D_SAYISI(3)
        // the server dropped a2: it is hidden, a1 keeps its count
        val synced = db.ADD_ALL(listOf(item("a1", 60)), "mat1", false)
        // The sync returns a1 with the count of 3 still on it.
        assertEquals(3, synced[0]._D_SAYISI)
        assertEquals(listOf("a1"), db.ADD_ALL("mat1", false).map { it._LINK })
        // Reading each set back shows that the sync left the unit test u1 untouched.
        assertEquals(listOf("u1"), db.ADD_ALL("mat1", true).map { it._LINK })
    }
}
