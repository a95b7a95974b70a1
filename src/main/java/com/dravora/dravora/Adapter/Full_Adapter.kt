/*
 * Loads the tests for one link and shows them in a RecyclerView. The constructor shows a progress
 * dialog and then either fetches from the server, when the cached timestamp for the key is stale
 * and there is internet, or reads the local Test_DB. Server results are saved through db.ADD_ALL
 * and the timestamp is recorded with update_db.ADD. Both paths end in call(), which builds the
 * display list with fillList, attaches a CategoryIcTest_Adapter and dismisses the dialog. Clicks
 * open ABC_TEST or go to the rewarded listener, and long clicks offer to clear a test's saved
 * answers.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.TextView

import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Database.Answers_DB
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.Test_DB
import com.dravora.dravora.Fragment.Category_Ic
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_CategoryIc_Listener
import com.dravora.dravora.Interface.ABC_REVARDED
import com.dravora.dravora.Model.ABC_TestItem
import com.dravora.dravora.Model.General
import com.dravora.dravora.R
import com.dravora.dravora.Dravora

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Full_Adapter(val view: View, val context: Context, link: String?, private var rcy: RecyclerView?, private var _NAMES: String?, private var unite: Boolean) {

    private val db = Test_DB(context)
    /**
     * Raw items from the server or the database; list holds what is shown, and adapter positions
     * index into list, not into this.
     */
    private var test_list = ArrayList<ABC_TestItem>()
    private var list = ArrayList<ABC_TestItem>()
    /**
     * True until fillList has inserted its placeholder row for the current pass.
     */
    private var kont = true
    /**
     * Set to false when the local list is empty and there is internet, which makes the loop run
     * again and forces a server fetch.
     */
    private var kontx = true
    private lateinit var dialog: AlertDialog
    private lateinit var adapter: CategoryIcTest_Adapter
    private lateinit var r: ABC_REVARDED

    init {
        test_list.clear()
        list.clear()

        dialog = General.dialog(context)
        dialog.show()

        var key = link
        // The "unite_" prefix gives unite and normal lists separate cache timestamps, although the
        // API still receives the bare link.
        if (unite)
            key = "unite_$key"

        // At most two passes: an empty local read sets kontx false, and the next pass takes the
        // server branch, sets kontx true and ends the loop right after enqueueing.
        do {
            // Fetch from the server when the cached copy is stale, or when the local copy turned out empty
            if ((Dravora.update_db.ASK(key!!) + Constants._TIME_DEFAULT <= System.currentTimeMillis() && Dravora.internet) || !kontx) {
                kontx = true
                try {
                    val tx = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                    tx.getSelectedTestItem(context.getString(R.string.l2), link!!, unite).enqueue(object : Callback<List<ABC_TestItem>> {
                        override fun onResponse(call: Call<List<ABC_TestItem>>, response: Response<List<ABC_TestItem>>) {
                            if (response.isSuccessful) {
                                test_list = response.body() as ArrayList<ABC_TestItem>
                                // The list returned by ADD_ALL, not the raw response, is what gets
                                // displayed.
                                test_list = db.ADD_ALL(test_list, link, unite) as ArrayList<ABC_TestItem>
                                call()

                                //--------- Tarih-----
                                Dravora.update_db.ADD(key)
                            } else {
                                Log.e("bas", "hurda13")
                                // On failure the progress dialog stays open and only its message
                                // changes.
                                dialog()
                                General.err(context, context.getString(R.string.l2), "null", "1")
                            }
                        }

                        override fun onFailure(call: Call<List<ABC_TestItem>>, t: Throwable) {
                            Log.e("bas", "hurda11")
                            dialog()
                            General.err(context, context.getString(R.string.l2), t.message.toString(), "2")
                        }
                    })
                } catch (e: Exception) {
                    Log.e("bas", "hurda12")
                    dialog()
                    General.err(context, context.getString(R.string.l2), e.message.toString(), "3")
                } finally {
                    // enqueue is asynchronous, so this runs before the response arrives, and the
                    // dialog becomes cancelable while the request is still pending.
                    dialog.setCancelable(true)
                }
            } else {
                test_list = db.ADD_ALL(link!!, unite)
                call()

                // With internet the loop refetches; offline it calls General.gerekli instead, and
                // the list that was just shown stays empty.
                if (test_list.size < 1) {
                    if (Dravora.internet)
                        kontx = false
                    else
                        General.gerekli(context)
                }
            }

        } while (!kontx)
    }

    /**
     * Shared by all three server failure paths; it needs the dialog to be showing so that the
     * message view exists.
     */
    private fun dialog() {
        dialog.findViewById<TextView>(R.id.message)!!.text = General.genel_err(context)
    }

    private fun fillList() {
        kont = true
        list.clear()
        for (i in test_list.indices) {
            // A placeholder row (date id 999, link "0000") goes in once, just before the first
            // item whose _TEST_DATE_ID is below 57.
            if (kont && test_list[i]._TEST_DATE_ID < 57) {
                val item = ABC_TestItem()
                item._TEST_DATE_ID = 999
                item._NAME = ""
                item._LINK = "0000"
                list.add(item)
                kont = false
            }
            // An item is kept only if its _Count differs from its _D_SAYISI, unless
            // Category_Ic._Q_OK is already set.
            if (test_list[i]._Count - test_list[i]._D_SAYISI != 0 || Category_Ic._Q_OK) {
                list.add(test_list[i])
            }
        }
        // Example: two items with date ids below 57, each with _Count equal to _D_SAYISI, give
        // only the placeholder, so _Q_OK is set and the rebuild shows all three rows. The rebuild
        // adds every item, so it never recurses again; an empty test_list never inserts the
        // placeholder.
        if (list.size == 1 && !kont) {
            Category_Ic._Q_OK = true
            fillList()
        }
    }

    private fun call() {
        fillList()
        rcy!!.layoutManager = LinearLayoutManager(context)
        // A new adapter and layout manager are attached on every call, replacing the old ones.
        adapter = CategoryIcTest_Adapter(context, list, unite)
        rcy!!.adapter = adapter
        adapter.setListener(object : ABC_CategoryIc_Listener {
            override fun onItemClick(p: Int) {
                if (Dravora.internet)
                    // Unite lists hand the click to r, so setRewardedListener must have been called
                    // before any click.
                    if (unite)
                        r.onClick(p, list[p]._NAME, list[p]._LINK, 2)
                    else
                        git(p)
                else
                    General.gerekli(context)
            }

            override fun onLongClick(p: Int, s: String) {
                DELETE_QUESTIONS(p, s)
            }
        })

        // Dismissed even when the local list came back empty.
        dialog.dismiss()
    }

    fun setRewardedListener(r: ABC_REVARDED) {
        this.r = r
    }

    private fun git(p: Int) {
        val intent = Intent(context, ABC_TEST::class.java)
        intent.putExtra(Constants._LINK, list[p]._LINK)
        intent.putExtra(Constants.DATE_ID, list[p]._TEST_DATE_ID)
        // Passes the name given to this class, not the clicked item's name.
        intent.putExtra(Constants._NAME, _NAMES)
        context.startActivity(intent)
    }

    private fun DELETE_QUESTIONS(position: Int, name: String) {
        val builder = AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
        builder.setTitle(name + " - " + context.getString(R.string.Clear_Test_All_Questions))
        builder.setPositiveButton(R.string.dialog_button_yes) { dialog, id ->
            val db = Answers_DB(context)
            // Deletes by the item's link, looked up in list, so the position must come from this
            // adapter.
            db.DELETE_QUESTIONS_SINGLE(list[position]._LINK)

            val snackbar = Snackbar.make(view, context.getString(R.string.Clear_OK), Snackbar.LENGTH_LONG)
            // Only the cleared test's count is reset in memory, so the adapter can refresh
            // without reloading.
            list[position]._D_SAYISI = 0
            adapter.notifyDataSetChanged()
            val sbView = snackbar.view
            val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
            // Only the Snackbar's text colour is changed.
            textView.setTextColor(Color.WHITE)
            snackbar.show()
        }

        builder.setNegativeButton(R.string.dialog_button_cancel) { dialog, id ->
                    // User cancelled the dialog
                }

        val alertDialog = builder.create()
        alertDialog.show()
    }
}
