/*
 * Shows two lists of categories, stores them locally and lets the user hide entries with an undo
 * option. When the fragment's view is created, network() either reads both lists from Category_DB
 * or, when the cached copy is stale, a refresh is forced or the cache is empty, fetches them
 * through Retrofit and saves them first. call() then builds one adapter per list and closes the
 * loading dialog that onCreateView opened. Taps pass a link through Dravora's shared fields to the
 * host activity. Long presses go through DELETE_ITEM, which updates the database and the visible
 * list together.
 */
package com.dravora.dravora.Fragment

import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dravora.dravora.Adapter.CategoryList_Adapter
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Category_DB
import com.dravora.dravora.Database.Constants.CATEGORY
import com.dravora.dravora.Database.Constants._TIME_DEFAULT
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_Menu_Listiner
import com.dravora.dravora.Interface.ABC_Rcy_Listener
import com.dravora.dravora.Model.ABC_CategoryItem
import com.dravora.dravora.Model.ABC_CategoryItem_All
import com.dravora.dravora.Model.General
import com.dravora.dravora.R
import com.dravora.dravora.Dravora

import kotlinx.android.synthetic.main.abc_category.view.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Category_List : Fragment() {

    private lateinit var dialog: AlertDialog
    private lateinit var menu_listiner: ABC_Menu_Listiner
    private lateinit var views: View
    private lateinit var db: Category_DB
    /**
     * Holds the entries stored with flag 0 and feeds the upper list, rcyy. Click handlers read it
     * at tap time, so they see any removals made in DELETE_ITEM.
     */
    var list = ArrayList<ABC_CategoryItem>()
    /**
     * Holds the entries stored with flag 1 and feeds rcyyx. The kaldirilan view is shown only
     * while this list is non-empty.
     */
    var list2 = ArrayList<ABC_CategoryItem>()
    private lateinit var category_adapter: CategoryList_Adapter
    private lateinit var category_adapter2: CategoryList_Adapter
    /**
     * Set to false when both local lists come back empty, so the next network() call skips the
     * time check and goes to the server. A manual refresh sets it back to true.
     */
    private var kont = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        views = inflater.inflate(R.layout.abc_category, container, false)
        db = Category_DB(context!!)
        dialog = General.dialog(context!!)
        // The loading dialog stays open until call() dismisses it or there is no connection. On
        // errors it only gets an error text and becomes cancelable.
        dialog.show()
        views.rcyy.layoutManager = LinearLayoutManager(context)
        views.rcyyx.layoutManager = LinearLayoutManager(context)
        views.rcyy.isNestedScrollingEnabled = false
        views.rcyyx.isNestedScrollingEnabled = false
        network()
        // The host activity must implement ABC_Menu_Listiner, or the cast throws
        // ClassCastException. Dravora.yer and Dravora._link_ are set before menu_listiner.call(),
        // so the activity can read them.
        views.blog.setOnClickListener {
            Dravora.yer = 2
            menu_listiner = activity as ABC_Menu_Listiner
            Dravora._link_ = "news"
            menu_listiner.call()
        }

        views.swipe_refres_layout.setOnRefreshListener {
            // The spinner is cleared at once, so it never waits for the reload to finish.
            views.swipe_refres_layout.isRefreshing = false
            if (Dravora.internet) {
                kont = true
                // Passing true forces the server branch of network() even when the cached data is
                // still fresh.
                network(true)
            } else {
                General.gerekli(context!!)
            }
        }
        return views
    }

    fun network(reflesh: Boolean = false) {
        // Load from the server when the cache is stale, on manual refresh, or when the local cache was empty
        if (((Dravora.update_db.ASK(CATEGORY) + _TIME_DEFAULT) <= System.currentTimeMillis() && Dravora.internet)
                || reflesh || !kont){
            // Runs before the request is sent, so it runs even if the request later fails.
            db.UPDATE_ACTIVE()
            try {
                val apiService = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                apiService.getSelectedCategory(getString(R.string.k2)).enqueue(object : Callback<List<ABC_CategoryItem_All>> {
                    override fun onResponse(call: Call<List<ABC_CategoryItem_All>>, response: Response<List<ABC_CategoryItem_All>>) {
                        // A screen already left has nothing to show the answer on.
                        if (!isAdded) return
                        // The call counts as a success only if the HTTP status is successful and
                        // the first element of the body has _ERROR set to false. That element
                        // carries both lists, in _A and _B.
                        if (response.isSuccessful && !response.body()!![0]._ERROR) {
                            list = response.body()!![0]._A as ArrayList<ABC_CategoryItem>
                            list2 = response.body()!![0]._B as ArrayList<ABC_CategoryItem>
                            // The lists that ADD_ALL_RECORDS returns replace the ones parsed from
                            // the server. Flag 0 or 1 keeps the two groups apart, matching
                            // db.ADD_ALL(0) and ADD_ALL(1) in the cache branch.
                            list = db.ADD_ALL_RECORDS(list, 0) as ArrayList<ABC_CategoryItem>
                            list2 = db.ADD_ALL_RECORDS(list2, 1) as ArrayList<ABC_CategoryItem>
                            call()
                            // The CATEGORY time is recorded only after a successful save. After a
                            // failure, the time check still sees stale data, and the next call
                            // tries the server again.
                            Dravora.update_db.ADD(CATEGORY)
                        } else {
                            dialog()
                            General.err(context!!, getString(R.string.k2), "null", "1")
                        }
                    }

                    override fun onFailure(call: Call<List<ABC_CategoryItem_All>>, t: Throwable) {
                        if (!isAdded) return
                        dialog()
                        General.err(context!!, getString(R.string.k2), t.message.toString(), "2")
                        Log.e("bas", t.message.toString())
                    }
                })
            } catch (e: Exception) {
                dialog()
                General.err(context!!, getString(R.string.k2), e.message.toString(), "3")
            }
            finally {
                // Runs as soon as enqueue returns, not when the answer arrives. The dialog becomes
                // cancelable while the request is still in flight.
                dialog.setCancelable(true)
            }
        } else {
            list = db.ADD_ALL(0)
            list2 = db.ADD_ALL(1)
            // Reaches the server only when both cached lists are empty. For example, sizes 0 and 3
            // still go to call().
            if (list.size < 1 && list2.size < 1){
                if (!Dravora.internet) {
                    General.gerekli(context!!)
                    dialog.dismiss()
                } else {
                    kont = false
                    // Because kont is now false, this call always takes the server branch. The
                    // recursion stops after one level.
                    network()
                }
            } else {
                call()
            }
        }
    }

    private fun dialog() {
        dialog.findViewById<TextView>(R.id.message)!!.text = General.genel_err(context!!)
    }

    /**
     * Rebuilds both adapters from the current list fields every time it runs. The second adapter
     * exists only when list2 has entries.
     */
    private fun call() {
        category_adapter = CategoryList_Adapter(list)
        views.rcyy.adapter = category_adapter
        category_adapter.setListener(object : ABC_Rcy_Listener {

            override fun onLongClick(p: Int) {
                DELETE_ITEM(p)
            }

            override fun onItemClick(p: Int) {
                menu_listiner = activity as ABC_Menu_Listiner
                Dravora.yer = 1
                Dravora._link_ = list[p]._LINK
                menu_listiner.call()
            }

        })
        if (list2.size > 0) {
            category_adapter2 = CategoryList_Adapter(list2)
            views.rcyyx.adapter = category_adapter2
            views.kaldirilan.visibility = View.VISIBLE
            category_adapter2.setListener(object : ABC_Rcy_Listener {

                override fun onLongClick(p: Int) {
                    DELETE_ITEM(p, true)
                }

                override fun onItemClick(p: Int) {
                    menu_listiner = activity as ABC_Menu_Listiner
                    Dravora.yer = 1
                    Dravora._link_ = list2[p]._LINK
                    menu_listiner.call()
                }

            })
        } else {
            // Clears any adapter left from an earlier load, so old rows do not stay on screen
            // after list2 becomes empty.
            views.rcyyx.adapter = null
            views.kaldirilan.visibility = View.GONE
        }
        dialog.dismiss()
    }

    /**
     * p is the row position in the tapped adapter. b picks list2 and category_adapter2 instead of
     * list and category_adapter.
     */
    private fun DELETE_ITEM(p: Int, b: Boolean = false){
        val builder = AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
        var link = ""
        val s: String
        if (b) {
            s = list2[p]._NAME
            link = list2[p]._LINK
        } else {
            s = list[p]._NAME
            link = list[p]._LINK
        }
        builder.setTitle(s + " " + context!!.getString(R.string.snackbar_lesson_delete))
        builder.setPositiveButton(R.string.dialog_button_yes) { di, i ->
            var s: String? = null
            var c = 0
            // The result code picks the outcome. 1 means the row is removed and an undo action is
            // offered. 2 gives a different message and an action that resets the categories. Any
            // other value only shows an error.
            val s2 = db.UPDATE_CATEGORY_U_OK(link, 0)
            val item: ABC_CategoryItem
            if (b) {
                // The item is captured before it is removed, so undo can put the same object back
                // at position p.
                item = list2[p]
            } else {
                item = list[p]
            }
            val ss: String
            if (s2 == 1) {
                ss = context!!.getString(R.string.snackbar_kaldirildi)
                if (b) {
                    list2.removeAt(p)
                    category_adapter2.notifyItemRemoved(p)
                    // The range update rebinds the rows after p, so their click positions match
                    // the shorter list.
                    category_adapter2.notifyItemRangeChanged(p, list2.size)
                } else {
                    list.removeAt(p)
                    category_adapter.notifyItemRemoved(p)
                    category_adapter.notifyItemRangeChanged(p, list.size)
                }
                c = 1
                s = context!!.getString(R.string.snackbar_back_to)
            } else if (s2 == 2) {
                ss = context!!.getString(R.string.category_last_err)
                s = context!!.getString(R.string.snackbar_getir)
                c = 2
            } else {
                ss = context!!.getString(R.string.snackbar_error)
            }

            val snackbar = Snackbar.make(view!!, ss, Snackbar.LENGTH_LONG)
            // When c is 0, s is still null and no action is attached.
            if (c > 0) {
                snackbar.setAction(s) {
                    if (c == 1) {
                        if (b) {
                            list2.add(p, item)
                            category_adapter2.notifyItemInserted(p)
                            category_adapter2.notifyItemRangeChanged(p, list2.size)
                        } else {
                            list.add(p, item)
                            category_adapter.notifyItemInserted(p)
                            category_adapter.notifyItemRangeChanged(p, list.size)
                        }
                        // Undo writes flag 1 for the same link, which reverses the flag 0 write
                        // made above.
                        db.UPDATE_CATEGORY_U_OK(link, 1)
                        val snackbar = Snackbar.make(this.view!!, context!!.getString(R.string.snackbar_cancel), Snackbar.LENGTH_SHORT)
                        val sn = snackbar.view
                        val tv = sn.findViewById<TextView>(R.id.snackbar_text)
                        tv.setTextColor(Color.WHITE)
                        snackbar.show()
                    } else {
                        // Case 2: resets the categories through UPDATE_CATEGORY_SINGLE_ALL, then
                        // sends the activity yer 0 and an empty link.
                        db.UPDATE_CATEGORY_SINGLE_ALL()
                        menu_listiner = activity as ABC_Menu_Listiner
                        Dravora.yer = 0
                        Dravora._link_ = ""
                        menu_listiner.call()
                    }
                }
            }
            // The snackbar text is made white whether or not an action was attached.
            val sn = snackbar.view
            val tv = sn.findViewById<TextView>(R.id.snackbar_text)
            tv.setTextColor(Color.WHITE)
            snackbar.show()
        }
        // Cancel only closes the dialog. Nothing in the database or the list changes.
        builder.setNegativeButton(R.string.dialog_button_cancel) { di, i -> }
        val dialog = builder.create()
        dialog.show()
    }

}
