/*
 * Robolectric tests for the main activity Dravora, its settings screen, and the category and
 * update stores, run against the test server kept in Stand. Each test starts screens through
 * Stand, acts on views directly or through listeners it reads by reflection, and then checks
 * views, shared preferences, Category_DB and the requests or reports the server recorded. Request
 * counts are always taken relative to a size read before the action, so earlier traffic does not
 * affect them. Tests that change server.data or server.held undo the change in a finally block, so
 * the change does not outlive the step that needs it.
 */
package com.dravora.dravora

import android.content.Intent
import android.preference.ListPreference
import android.preference.PreferenceManager
import android.support.design.widget.NavigationView
import android.support.design.widget.TabLayout
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.dravora.dravora.Database.Category_DB
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.UPDATE_DB
import com.dravora.dravora.Fragment.oneri
import com.dravora.dravora.Stand.click
import com.dravora.dravora.Stand.longClick
import com.dravora.dravora.Stand.main
import com.dravora.dravora.Stand.press
import com.dravora.dravora.Stand.requests
import com.dravora.dravora.Stand.rows
import com.dravora.dravora.Stand.server
import com.dravora.dravora.Stand.toast
import com.dravora.dravora.Stand.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.util.concurrent.CountDownLatch
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    /**
     * A getter rather than a stored value, so every use fetches the default preferences of
     * Stand.app at that moment.
     */
    private val prefs get() = PreferenceManager.getDefaultSharedPreferences(Stand.app)

    /**
     * Returns the R.id.yazi text of each row in the given list. The default rcyy is the first
     * group's list and rcyyx is the second group's.
     */
    private fun categories(a: Dravora, id: Int = R.id.rcyy) = rows(a.findViewById(id), R.id.yazi)

    /**
     * getChildAt counts only rows that are laid out, so p must point to a row on screen. The
     * rootCardView is the view that takes clicks and long clicks.
     */
    private fun row(a: Dravora, p: Int, id: Int = R.id.rcyy) = a.findViewById<RecyclerView>(id).getChildAt(p).findViewById<View>(R.id.rootCardView)

    @Test
    fun mainScreenLoadsBothGroupsStoresThemAndReadsThemBack() {
        // Read before main() so that the k2 request made by this start is counted.
        val before = server.received.size
        val a = main()
        assertEquals(listOf("Lise 1. Sınıf", "Lise 2. Sınıf"), categories(a))
        assertEquals(listOf("Eski Müfredat", "Deneme Sınavları"), categories(a, R.id.rcyyx))
        // kaldirilan shows while the second group has categories; the refresh test sees it become
        // GONE once that group is empty.
        assertEquals(View.VISIBLE, a.findViewById<View>(R.id.kaldirilan).visibility)
        // Exactly one k2 call for the first start; the later checks show that this count does not
        // grow.
        assertEquals(1, requests("k2", before).size)

        // within the cache time a second start reads the database
        val second = main()
        assertEquals(listOf("Lise 1. Sınıf", "Lise 2. Sınıf"), categories(second))
        assertEquals(1, requests("k2", before).size)

        // and so does a start without network
        Stand.offline()
        // The count below staying at one shows that the offline start also took the second group
        // from the store.
        assertEquals(listOf("Eski Müfredat", "Deneme Sınavları"), categories(main(), R.id.rcyyx))
        assertEquals(1, requests("k2", before).size)
    }

    @Test
    fun pullToRefreshAsksAgainAndOfflineStartWithoutStoreNeedsInternet() {
        val a = main()
        val before = server.received.size
        val swipe = a.findViewById<SwipeRefreshLayout>(R.id.swipe_refres_layout)
        // The refresh listener sits in a private field, so calling onRefresh on it runs the app's
        // refresh without a drag gesture.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        waitFor("refresh") { requests("k2", before).isNotEmpty() }
        // The spinner must be cleared once the reply has been handled.
        assertFalse(swipe.isRefreshing)

        // once the server has no second group, a refresh takes its header and rows away
        val second = server.data.getAsJsonArray("categories").map { it.asJsonObject }.filter { it["group"].asInt == 1 }
        second.forEach { it.addProperty("group", 2) }
        try {
            // A new adapter instance on rcyy is taken as the sign that the second refresh has been
            // applied.
            val shown = a.findViewById<RecyclerView>(R.id.rcyy).adapter
            (listener.get(swipe) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
            waitFor("refresh") { a.findViewById<RecyclerView>(R.id.rcyy).adapter !== shown }
        } finally {
            second.forEach { it.addProperty("group", 1) }
        }
        assertEquals(View.GONE, a.findViewById<View>(R.id.kaldirilan).visibility)
        // With the second group gone, its list gets no adapter at all instead of an empty one.
        assertEquals(null, a.findViewById<RecyclerView>(R.id.rcyyx).adapter)

        Stand.offline()
        // As the category store test shows, rows only show again after UPDATE_ACTIVE once a
        // refresh adds them back. Offline no refresh comes, so this start has nothing stored to
        // show.
        Category_DB(Stand.app).UPDATE_ACTIVE()
        Stand.start(Dravora::class.java)
        waitFor { true }
        // Instead of an empty list, the user gets the message that a connection is needed, and the
        // loading dialog is not left open.
        assertEquals(Stand.app.getString(R.string.gerekli), toast())
        assertFalse(Stand.dialog()!!.isShowing)
    }

    @Test
    fun repliesThatComeAfterTheirScreenWasLeftAreDropped() {
        val a = main()
        // Replies are held until the latch counts down. The finally block releases it even if a
        // wait fails, so the server never stays blocked.
        server.held = CountDownLatch(1)
        try {
            // a category and the news are each left before their replies come
            click(row(a, 0))
            a.onBackPressed()
            waitFor("list") { a.findViewById<RecyclerView>(R.id.rcyy)?.adapter != null }
            click(a.findViewById(R.id.blog))
            a.onBackPressed()
            waitFor { true }
        } finally {
            server.held.countDown()
        }
        // the replies arrive while the list is shown again
        repeat(10) {
            // Ten rounds of 50 ms sleeps and frames give the released replies about half a second
            // to arrive and be handled.
            Thread.sleep(50)
            Stand.frames()
        }
        // Neither late reply swapped the shown list for its own screen.
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is com.dravora.dravora.Fragment.Category_List)
    }

    @Test
    fun removingACategoryCanBeUndoneAndTheLastOneIsRefused() {
        val a = main()
        longClick(row(a, 0))
        // press() accepts the prompt that the long click raised.
        press()
        assertEquals(listOf("Lise 2. Sınıf"), categories(a))
        // Two groups of two make four stored categories, and removing one leaves three counted.
        assertEquals(3, Category_DB(a).COUNT_CATEGORY_RECORD())
        val undo = a.findViewById<Button>(android.support.design.R.id.snackbar_action)
        assertEquals(a.getString(R.string.snackbar_back_to), undo.text.toString())
        click(undo)
        assertEquals(listOf("Lise 1. Sınıf", "Lise 2. Sınıf"), categories(a))
        // Undo brings the record back as well as the row.
        assertEquals(4, Category_DB(a).COUNT_CATEGORY_RECORD())

        // Switches off the other three so that lise1 is the only category left to show.
        for (link in listOf("lise2", "eski1", "eski2")) Category_DB(a).UPDATE_CATEGORY_U_OK(link, 0)
        val b = main()
        assertEquals(listOf("Lise 1. Sınıf"), categories(b))
        longClick(row(b, 0))
        press()
        // The last category cannot be removed. The snackbar's action then brings every category
        // back: two rows on the screen and four records counted.
        assertEquals(b.getString(R.string.category_last_err), b.findViewById<TextView>(android.support.design.R.id.snackbar_text).text.toString())
        click(b.findViewById<Button>(android.support.design.R.id.snackbar_action))
        waitFor { b.findViewById<RecyclerView>(R.id.rcyy).childCount == 2 }
        assertEquals(4, Category_DB(b).COUNT_CATEGORY_RECORD())
    }

    @Test
    fun openingACategoryShowsItsTabsAndBackStepsOut() {
        val a = main()
        click(row(a, 0))
        waitFor("tabs") { a.findViewById<TabLayout>(R.id.tabs)?.tabCount ?: 0 > 0 }
        val tabs = a.findViewById<TabLayout>(R.id.tabs)
        // The tab titles must come in exactly this order.
        assertEquals(listOf("Testler", "Dersler", "Ünite testleri", "Kitap"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })

        a.findViewById<SwitchCompat>(R.id.sb_md).isChecked = true
        waitFor { true }
        // Turning on the sb_md switch keeps the same four tabs.
        assertEquals(4, a.findViewById<TabLayout>(R.id.tabs).tabCount)

        tabs.getTabAt(2)!!.select()
        waitFor { true }
        a.onBackPressed()
        waitFor { true }
        // Back from the third tab (index 2) moves one tab back to index 1 instead of leaving the
        // category.
        assertEquals(1, a.findViewById<android.support.v4.view.ViewPager>(R.id.viewPager).currentItem)
        a.onBackPressed()
        a.onBackPressed()
        waitFor("list") { a.findViewById<RecyclerView>(R.id.rcyy)?.adapter != null }
        // Dravora.yer is 0 once the category list is the screen in front.
        assertEquals(0, Dravora.yer)
        a.onBackPressed()
        // Back on the list itself closes the activity.
        assertTrue(a.isFinishing)
    }

    @Test
    fun settingsShowTheirValuesWipeAnswersResetAndChooseCategories() {
        val main = main()
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.ayarlar))
        val started = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, started.component!!.className)
        // Starts the settings screen from the same intent the menu item sent, so it gets the same
        // extras.
        val s = Stand.start(SettingsActivity::class.java, started)
        waitFor { true }
        val fragment = s.fragmentManager.findFragmentById(R.id.container) as SettingsActivity.PrefsFragment
        assertEquals("1.0", fragment.findPreference("version").summary)
        // a turned device builds the screen again
        val turned = Robolectric.buildActivity(SettingsActivity::class.java, started).setup().recreate().get()
        assertEquals("Açık", (turned.fragmentManager.findFragmentById(R.id.container) as SettingsActivity.PrefsFragment).findPreference("theme").summary)
        assertEquals("Açık", fragment.findPreference("theme").summary)
        assertEquals("Sayfa sayfa", fragment.findPreference("test_view").summary)
        assertEquals(s.getString(R.string.settings_test_stil_one), fragment.findPreference("test_stil").summary)

        val theme = fragment.findPreference("theme") as ListPreference
        // The listener is called by hand, as the preference does, and the value is stored only if
        // the listener accepts it.
        if (theme.onPreferenceChangeListener.onPreferenceChange(theme, "dark")) theme.value = "dark"
        assertEquals(setOf(Dravora::class.java.name, SettingsActivity::class.java.name),
                setOf(shadowOf(s).nextStartedActivity.component!!.className, shadowOf(s).nextStartedActivity.component!!.className))
        Stand.start(Dravora::class.java)
        // The next main start reads the stored dark theme.
        assertTrue(Dravora.Night_mode)

        // Stores one answer so that the wipe has something to remove; _TEST_ID is set first for
        // Add_Record.
        com.dravora.dravora.Database.Answers_DB(s).apply { ABC_TEST._TEST_ID = 1; Add_Record(1, 1, 1) }
        val wipe = fragment.findPreference("removeQuızs")
        wipe.onPreferenceClickListener.onPreferenceClick(wipe)
        press()
        assertEquals(0, com.dravora.dravora.Database.Answers_DB(s).Count())

        // A stored name lets the reset show that it removes user data.
        prefs.edit().putString(Constants.KEY_USER_NAME, "Ayşe").commit()
        val reset = fragment.findPreference("reset")
        reset.onPreferenceClickListener.onPreferenceClick(reset)
        press()
        // Reset brings the theme back to light, clears the name and empties the category store.
        assertEquals("light", prefs.getString(Constants.KEY_THEME, ""))
        assertFalse(prefs.contains(Constants.KEY_USER_NAME))
        assertEquals(0, Category_DB(s).COUNT_CATEGORY_RECORD())

        val categories = fragment.findPreference("category_add_delete")
        categories.onPreferenceClickListener.onPreferenceClick(categories)
        waitFor("category settings") { s.findViewById<ListView>(R.id.listview)?.adapter != null }
        val list = s.findViewById<ListView>(R.id.listview)
        assertEquals(4, list.adapter.count)
        // All four categories start checked and are unchecked one after another.
        for (p in 0 until 4) {
            val box = list.adapter.getView(p, null, list).findViewById<CheckBox>(R.id.sadad)
            assertTrue(box.isChecked)
            box.performClick()
        }
        // Unchecking the fourth is refused with this toast, so one category stays stored.
        assertEquals(s.getString(R.string.Category_ir_ok), toast())
        assertEquals(1, Category_DB(s).COUNT_CATEGORY_RECORD())
    }

    @Test
    fun drawerTogglesChangeTheirPreferenceAndIcon() {
        val a = main()
        val header = a.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        click(header.findViewById(R.id.buttontitresim))
        assertFalse(prefs.getBoolean(Constants.Vibration_On, true))
        // A switched-off toggle dims its icon to 0.2 alpha, and switching it on again restores
        // full alpha.
        assertEquals(.2f, header.findViewById<ImageView>(R.id.vib_img).alpha)
        click(header.findViewById(R.id.buttontitresim))
        assertTrue(prefs.getBoolean(Constants.Vibration_On, false))
        assertEquals(1f, header.findViewById<ImageView>(R.id.vib_img).alpha)
        click(header.findViewById(R.id.buttonses))
        assertFalse(prefs.getBoolean(Constants.Sounds_On, true))
        assertEquals(.2f, header.findViewById<ImageView>(R.id.audio_img).alpha)
        // The night toggle stores the dark theme and restarts Dravora to apply it.
        click(header.findViewById(R.id.buttongecemodu))
        assertEquals(Constants.THEME_DARK, prefs.getString(Constants.KEY_THEME, ""))
        assertEquals(Dravora::class.java.name, shadowOf(a).nextStartedActivity.component!!.className)

        // the restarted screens show night mode on, then off again
        fun night(d: Dravora) = d.findViewById<NavigationView>(R.id.nav_view).getHeaderView(0).findViewById<View>(R.id.buttongecemodu)
        val dark = night(Stand.start(Dravora::class.java))
        assertEquals(1f, dark.findViewById<ImageView>(R.id.night_img).alpha)
        // Clicking turns night mode off, and the next start shows the icon dimmed.
        click(dark)
        assertEquals(.2f, night(Stand.start(Dravora::class.java)).findViewById<ImageView>(R.id.night_img).alpha)
    }

    @Test
    fun drawerItemsSendASuggestionRateExitAndShowTheList() {
        val a = main()
        val menu = a.findViewById<NavigationView>(R.id.nav_view).menu
        a.onNavigationItemSelected(menu.findItem(R.id.oneri))
        waitFor { true }
        val form = a.supportFragmentManager.fragments.filterIsInstance<oneri>().single()
        // An empty suggestion is refused with a toast and is not sent.
        click(form.view!!.findViewById(R.id.oneri_send))
        assertEquals(a.getString(R.string.oneri_empty), toast())
        form.view!!.findViewById<EditText>(R.id.oneri_text).setText("Daha çok test ekleyin")
        click(form.view!!.findViewById(R.id.oneri_send))
        waitFor("the form to close") { a.supportFragmentManager.fragments.none { it is oneri } }
        // The report must carry the "oneri_code" place and the text exactly as typed.
        assertTrue(server.reports.any { it["yer"] == "oneri_code" && it["one"] == "Daha çok test ekleyin" })
        assertEquals(a.getString(R.string.oneri_ok), toast())

        // back only closes an open drawer, then only takes an open form off
        a.onNavigationItemSelected(menu.findItem(R.id.oneri))
        waitFor { true }
        val drawer = a.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Opened without animation so that the drawer is fully open before back is pressed.
        drawer.openDrawer(GravityCompat.START, false)
        // This back only starts closing the drawer; it neither finishes the activity nor removes
        // the form.
        a.onBackPressed()
        // the frames that draw the drawer's slide
        repeat(5) {
            Stand.frames()
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(a.isFinishing)
        assertTrue(a.supportFragmentManager.fragments.any { it is oneri })
        // With the drawer shut, back removes the form instead of leaving the activity.
        a.onBackPressed()
        waitFor { true }
        assertFalse(a.isFinishing)
        assertTrue(a.supportFragmentManager.fragments.none { it is oneri })

        a.onNavigationItemSelected(menu.findItem(R.id.oyla))
        // Rating starts an intent whose data is the R.string.aol string.
        assertEquals(a.getString(R.string.aol), shadowOf(a).nextStartedActivity.dataString)
        a.onNavigationItemSelected(menu.findItem(R.id.anasayfa))
        waitFor { true }
        assertTrue(a.supportFragmentManager.findFragmentById(R.id.container) is com.dravora.dravora.Fragment.Category_List)
        a.onNavigationItemSelected(menu.findItem(R.id.cikis))
        assertTrue(a.isFinishing)
    }

    @Test
    fun aFailedCallLeavesTheErrorInTheDialogAndIsReported() {
        main()
        val before = server.reports.size
        // link_rc asks for a link the server does not have, so the call fails.
        val a = Stand.start(Dravora::class.java, Intent(Stand.app, Dravora::class.java).putExtra("link_rc", "true").putExtra(Constants._LINK, "yok"))
        waitFor("the report") { server.reports.drop(before).any { it["yer"] == "err_code" } }
        val report = server.reports.drop(before).first { it["yer"] == "err_code" }
        // The report must equal this map, with no extra keys.
        assertEquals(mapOf("yer" to "err_code", "one" to "d4", "two" to "null", "three" to "1"), report)
        val dialog = Stand.dialog()!!
        assertTrue(dialog.isShowing)
        assertEquals(a.getString(R.string.genel_err), dialog.findViewById<TextView>(R.id.message).text.toString())
        // The error stays in a dialog that the user can dismiss.
        assertTrue(shadowOf(dialog).isCancelable)
    }

    @Test
    fun categoryStoreKeepsTheUsersChoiceAndHidesWhatTheServerDropped() {
        val db = Category_DB(Stand.app)
        fun item(link: String) = com.dravora.dravora.Model.ABC_CategoryItem().apply { _NAME = link; _LINK = link }
        // ADD_ALL_RECORDS returns the rows of the given group that are shown: both new items here.
        assertEquals(2, db.ADD_ALL_RECORDS(listOf(item("a"), item("b")), 0).size)
        db.ADD_ALL_RECORDS(listOf(item("c")), 1)
        // The second argument 0 switches "a" off. The refresh below shows that the choice is kept.
        assertEquals(1, db.UPDATE_CATEGORY_U_OK("a", 0))
        db.UPDATE_ACTIVE()
        // a refresh keeps "a" switched off and "c" dropped by the server stays hidden
        assertEquals(listOf("b"), db.ADD_ALL_RECORDS(listOf(item("a"), item("b")), 0).map { it._LINK })
        // ADD_ALL reads a group back from the store alone. Group 1 is empty because "c" was not
        // sent again.
        assertEquals(listOf("b"), db.ADD_ALL(0).map { it._LINK })
        assertEquals(0, db.ADD_ALL(1).size)
        assertEquals(1, db.UPDATE_CATEGORY_U_OK("b", 0))
        assertEquals(2, db.UPDATE_CATEGORY_U_OK("c", 0))
        // A link that is not stored gives 0.
        assertEquals(0, db.UPDATE_CATEGORY_U_OK("yok", 1))
    }

    @Test
    fun cacheIsFreshForFourHoursAndTheAdHourStartsOnTheFirstLaunch() {
        val update = UPDATE_DB(Stand.app)
        // Nothing has been stored for the key yet, so ASK gives 0.
        assertEquals(0L, update.ASK("category"))
        update.ADD("category")
        val stored = update.ASK("category")
        assertTrue(stored + Constants._TIME_DEFAULT > System.currentTimeMillis())
        // When stored is about now, the two checks hold only for _TIME_DEFAULT above 0 and at most
        // 14400000 ms (4 × 3600 × 1000), that is four hours.
        assertTrue(stored + Constants._TIME_DEFAULT - 14400000 <= System.currentTimeMillis())

        main()
        // The first start clears KEY_ZAMAN and leaves ads off.
        assertFalse(prefs.getBoolean(Constants.KEY_ZAMAN, true))
        assertFalse(prefs.getBoolean(Constants.KEY_ADS, false))
        // Moves KEY_TIME 1 ms into the past, so the next start finds that moment passed and turns
        // ads on.
        prefs.edit().putLong(Constants.KEY_TIME, System.currentTimeMillis() - 1).commit()
        main()
        assertTrue(prefs.getBoolean(Constants.KEY_ADS, false))
    }

    @Test
    fun everyScreenOpensInTheDarkTheme() {
        prefs.edit().putString(Constants.KEY_THEME, Constants.THEME_DARK).commit()
        main()
        fun open(type: Class<out android.app.Activity>, vararg extras: Pair<String, Any>) {
            val intent = Intent(Stand.app, type)
            // Int extras are put as Int and all others as strings, because each screen reads its
            // keys with a fixed type.
            for ((k, v) in extras) if (v is Int) intent.putExtra(k, v) else intent.putExtra(k, v.toString())
            val a = Stand.start(type, intent)
            val night = android.util.TypedValue().also { a.theme.resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, it, true) }
            // isLightTheme resolving to 0 means a dark theme. The class name in the message tells
            // which screen failed.
            assertEquals(type.simpleName, 0, night.data)
        }
        open(SettingsActivity::class.java)
        open(ABC_TEST::class.java, Constants._LINK to "t101", Constants._NAME to "Matematik")
        open(ABC_Lessons::class.java, Constants._LINK to "mat1")
        open(ABC_Comment::class.java, Constants._ID to 5)
        open(ABC_NEWS_IC::class.java, Constants._LINK to "sonuclar", Constants._NAME to "Sonuçlar", Constants._ID to 5)
        open(ABC_Book::class.java, Constants._ID to 11)
    }
}
