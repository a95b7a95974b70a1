/*
 * Shows one category, keyed by _LINK, as a tabbed pager with up to four fragments: tests, lessons,
 * unit tests and a book. Fill picks the data source. It either downloads through Retrofit, saves
 * the result through Lessons_DB and timestamps it in Dravora.update_db, or it reads the local
 * copy. Then call rebuilds the tab lists through say and hands them to Fragment_Adapter. Child
 * test fragments call Fill again through ABC_Update, and so does the switch, so the rebuild can
 * run many times. The open page lives in the shared Dravora.v_position, which viewListiner, the
 * book tab and position_git all write.
 */
package com.dravora.dravora.Fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.view.ViewPager
import android.support.v7.app.AlertDialog
import android.support.v7.widget.SwitchCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Adapter.Fragment_Adapter
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.Lessons_DB
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_REVARDED
import com.dravora.dravora.Interface.ABC_Update
import com.dravora.dravora.Model.ABC_LessonsItem
import com.dravora.dravora.Model.General
import com.dravora.dravora.R
import com.dravora.dravora.Dravora
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * _LINK is the key for the request, the local rows and the update timestamp; fm backs the adapter;
 * context2 supplies the intent read by the book tab.
 */
class Category_Ic(var _LINK: String, val fm: FragmentManager, val context2: Activity) : Fragment() {

    private lateinit var views: View
    private lateinit var dialog: AlertDialog
    /**
     * Created in onCreateView before the first Fill, which reads it at once.
     */
    private lateinit var db: Lessons_DB

    private lateinit var adapter: Fragment_Adapter
    /**
     * Set only when the lessons tab is built; revarded_click with tip 1 needs it.
     */
    private lateinit var categoryLessons: Category_Lessons
    /**
     * Reset to 0 by call and raised once per tab added, so it equals the tab count so far.
     */
    private var tabIndex: Int = 0
    private val fragmentListesi: MutableList<Fragment> = ArrayList()
    private val tabBaslikListesi: MutableList<String> = ArrayList()

    private var list: ArrayList<ABC_LessonsItem> = ArrayList()
    /**
     * Starts true and is set false only when the local copy is empty while online; it is never set
     * back, so every later Fill downloads.
     */
    private var kont = true
    /**
     * Must be set through setRewardedListener before a lessons or unit-test tab forwards a click,
     * or the lateinit access throws.
     */
    private lateinit var revardedListener: ABC_REVARDED

    companion object {
        /**
         * Lives in the companion, so all instances share it; the switch writes it before each
         * refill.
         */
        var _Q_OK = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        views = inflater.inflate(R.layout.tablayout_fragment, container, false)

        // The progress dialog is shown before loading; call dismisses it on success, while error
        // paths leave it open with an error text.
        dialog = General.dialog(context!!)
        dialog.show()

        db = Lessons_DB(context!!)
        Fill()




        // Both branches refill; they differ only in the flag stored first.
        views.findViewById<SwitchCompat>(R.id.sb_md).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                _Q_OK = true
                Fill()
            } else {
                _Q_OK = false
                Fill()
            }
        }


        return views
    }


    //FILL
    private fun Fill() {

        // Download when the cached copy is stale and we are online, or when the local cache turned out empty
        if (Dravora.update_db.ASK(_LINK) + Constants._TIME_DEFAULT <= System.currentTimeMillis() && Dravora.internet || !kont) {
            // Cleared so that an unsuccessful answer leaves no stale rows behind.
            list.clear()
            try {
                val apiInterface: ABC_ApiInterface_Listener = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                // The request is asynchronous, so the finally below runs right after enqueue,
                // before any answer arrives.
                apiInterface.getSelectedLessonsItem(getString(R.string.d4), _LINK).enqueue(object : Callback<List<ABC_LessonsItem>> {
                    override fun onResponse(call: Call<List<ABC_LessonsItem>>, response: Response<List<ABC_LessonsItem>>) {
                        // A screen already left has nothing to show the answer on.
                        if (!isAdded) return
                        if (response.isSuccessful) {
                            // The error flag is read from the first element of the answer.
                            if(!response.body()!![0]._ERROR) {
                                list = response.body() as ArrayList<ABC_LessonsItem>
                                // The saved list returned by the database replaces the downloaded
                                // one before the tabs are built.
                                list = db.ADD_CATEGORY_ALL(list, _LINK) as ArrayList
                                call()
                                // Stamps the download time, so Fill reads the cache until now
                                // reaches that time plus Constants._TIME_DEFAULT, or downloads
                                // again when offline does not block it.
                                Dravora.update_db.ADD(_LINK)
                                return
                            }
                        }
                        // Error codes tell the paths apart: "1" for an unsuccessful or flagged
                        // answer, "2" for a transport failure, "3" for an exception while starting
                        // the call.
                        dialog()
                        General.err(context!!, getString(R.string.d4), "null", "1")
                    }

                    override fun onFailure(call: Call<List<ABC_LessonsItem>>, t: Throwable) {
                        if (!isAdded) return
                        dialog()
                        General.err(context!!, getString(R.string.d4), t.message.toString(), "2")
                    }
                })
            } catch (e: Exception) {
                dialog()
                General.err(context!!, getString(R.string.d4), e.message.toString(), "3")
            } finally {
                // Lets the user close a dialog that error paths leave showing.
                dialog.setCancelable(true)
            }
        } else {
            list = db.ADD_ALL(_LINK)

            // An empty local copy while online forces one download by clearing kont and recursing
            // into the download branch.
            if (list.size < 1) {

                if (!Dravora.internet) {
                    General.gerekli(context!!)
                    dialog.dismiss()
                } else {
                    kont = false
                    Fill()
                }

            } else {
                call()
            }
        }

    }

    //DIALOG_ERR
    private fun dialog() {
        // Replaces the dialog's message with the general error text instead of closing it.
        dialog.findViewById<TextView>(R.id.message)!!.text = General.genel_err(context!!)
    }

    //CALL
    private fun call() {
        // Cleared first so that a rebuild from Fill does not duplicate tabs or miscount them.
        fragmentListesi.clear()
        tabBaslikListesi.clear()
        tabIndex = 0


        // Tabs are added in this order, so absent kinds are skipped and the rest keep the order
        // tests, lessons, unit tests, book.
        say(0)
        say(1)
        say(2)
        say(3)



        // A new adapter over the freshly filled lists replaces the old one on each rebuild.
        adapter = Fragment_Adapter(fm, fragmentListesi, tabBaslikListesi)

        views.findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        views.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(views.findViewById<ViewPager>(R.id.viewPager))







        // Offline with position 0, it asks for index count, one past the last page; ViewPager
        // clamps this, so the last tab opens.
        if (!Dravora.internet && Dravora.v_position == 0) {
            views.findViewById<ViewPager>(R.id.viewPager).currentItem = views.findViewById<ViewPager>(R.id.viewPager).adapter!!.count
        } else {
            views.findViewById<ViewPager>(R.id.viewPager).currentItem = Dravora.v_position
        }
        views.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(viewListiner)



        dialog.dismiss()
    }


    //ADD_TABLAYOT
    fun say(x: Int) {
        // Adds at most one tab per call: items failing the kind's test are skipped, the first one
        // passing adds the tab and returns, and with an empty list nothing is added.
        for (item in list) {
            when (x) {
                0 -> {
                    if (item._T_OK != 1){
                        continue
                    }
                    // tabIndex counts the tabs added by this rebuild.
                    tabIndex++


                    val test = CategoryIc_Test(list, context!!)
                    // Gets an ABC_Update listener, so an update from the test fragment reloads
                    // this whole screen through Fill.
                    setData(test, getString(R.string.Tests))
                    test.setABC_UPDATE(object : ABC_Update {
                        override fun onUpdate(value: Boolean) {
                            Fill()
                        }
                    })
                    return

                }
                1 -> {
                    // A lessons tab needs either flag equal to 1 on some item.
                    if (item._OK != 1 && item._F_OK != 1){
                        continue
                    }
                    tabIndex++


                    categoryLessons = Category_Lessons(list)
                    setData(categoryLessons, getString(R.string.Lessons))
                    // Clicks are passed up to the listener given to setRewardedListener.
                    categoryLessons.setRewardedListener(object :  ABC_REVARDED{
                        override fun onClick(p: Int, name: String, link: String, tip: Int) {
                            revardedListener.onClick(p, name, link, tip)
                        }
                    })
                    return


                }
                2 -> {
                    if (item._UNITE_OK != 1){
                        continue
                    }
                    tabIndex++

                    val fm = CategoryIc_Test(list, context!!, false)
                    setData(fm, getString(R.string.UniteTest))
                    fm.setABC_UPDATE(object : ABC_Update {
                        override fun onUpdate(value: Boolean) {
                            Fill()
                        }
                    })
                    fm.setRewardedListener(object :  ABC_REVARDED{
                        override fun onClick(p: Int, name: String, link: String, tip: Int) {
                            revardedListener.onClick(p, name, link, tip)
                        }
                    })
                    return
                }
                3 -> {
                    if (item._BOOK!!._ERROR){
                        continue
                    }
                    tabIndex++

                    val fm = Category_Book(list, context2)

                    setData(fm, getString(R.string.Book))

                    // When the activity was opened with the BOOK extra, the pager opens on the
                    // book. With tests and lessons present but no unit tests, tabIndex is 3 here,
                    // so v_position becomes 2.
                    if (context2.intent.hasExtra(Constants.BOOK)){
                        // The book tab is the last one added, at index tabIndex - 1.
                        Dravora.v_position = tabIndex - 1
                    }
                    return
                }
            }
            // Reached only when x is not 0 to 3, and then after the first item, so nothing is
            // added.
            break
        }
    }

    /**
     * Keeps the fragment and title lists aligned by index, which the adapter relies on.
     */
    private fun setData(fragment: Fragment, title: String) {
        fragmentListesi.add(fragment)
        tabBaslikListesi.add(title)

    }


    // Moves the pager one page back
     fun position_git() {
        // Dravora.v_position is shared, so this also changes where the next rebuild opens. At 0 it
        // goes to -1, and ViewPager shows page 0.
        Dravora.v_position -= 1
        views.findViewById<ViewPager>(R.id.viewPager).currentItem = Dravora.v_position
    }

    /**
     * A single shared object, so every instance writes the same global position.
     */
    object viewListiner : ViewPager.OnPageChangeListener {
        override fun onPageScrollStateChanged(state: Int) {

        }

        override fun onPageScrolled(p: Int, positionOffset: Float, positionOffsetPixels: Int) {

        }

        override fun onPageSelected(position: Int) {
                // The selected page is kept on Dravora so that a rebuild returns to it.
                Dravora.v_position = position
        }

    }


    /**
     * Forwarded clicks from child tabs go to r.
     */
    fun setRewardedListener(r: ABC_REVARDED) {
        revardedListener = r

    }

    /**
     * Takes link before name, the reverse of ABC_REVARDED.onClick. Tip 1 moves the lessons tab to
     * item p, tip 2 opens ABC_TEST for the link, and other values do nothing.
     */
    fun revarded_click(p: Int, link: String, name: String, tip: Int) {
        if (tip == 1) {
            categoryLessons.goto_(p)
        } else if (tip == 2) {
            val intent = Intent(context, ABC_TEST::class.java)
            intent.putExtra(Constants._LINK, link)
            intent.putExtra(Constants._NAME, name)
            context!!.startActivity(intent)
        }
    }
}
