/*
 * Shows a settings list of categories fetched from the server and lets the user switch each one on
 * or off. onCreateView builds the dialog and Category_DB, then network() sends the request
 * asynchronously. On success, the _A and _B lists are joined, passed through the local database
 * and handed to call(), which fills the ListView and dismisses the dialog. On failure, the dialog
 * text becomes a general error and General.err is sent a code: "1" for a bad response or error
 * flag, "2" for a transport failure, "3" for an exception while setting up the call. Toggles from
 * the adapter are saved to the database and confirmed with a toast.
 */
package com.dravora.dravora.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import com.dravora.dravora.Adapter.Category_Setting_Adapter
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Category_DB
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_Position_Listiner
import com.dravora.dravora.Model.ABC_CategoryItem
import com.dravora.dravora.Model.ABC_CategoryItem_All
import com.dravora.dravora.Model.General
import com.dravora.dravora.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ABC_Category_Setting : Fragment() {

    private lateinit var db: Category_DB

    private var list0 = ArrayList<ABC_CategoryItem_All>()
    /**
     * Positions reported by the adapter index into this list, so it must keep the same order the
     * adapter was built from.
     */
    private var list = ArrayList<ABC_CategoryItem>()
    private var list2 = ArrayList<ABC_CategoryItem>()

    private lateinit var views: View
    private lateinit var dialog: AlertDialog

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        views = inflater.inflate(R.layout.abc_settin_activity_category, container, false)

        // Both must exist before network(), because its callbacks and its finally block use them.
        dialog = General.dialog(context!!)
        db = Category_DB(context!!)
        // Returns at once; the results arrive later in the Retrofit callbacks.
        network()

        return views
    }


    private fun network() {

        try {
            try {
                val apiService =
                        ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                val call: Call<List<ABC_CategoryItem_All>> = apiService.getSelectedCategory(getString(R.string.k2))
                call.enqueue(object : Callback<List<ABC_CategoryItem_All>> {
                    override fun onResponse(
                            call: Call<List<ABC_CategoryItem_All>>,
                            response: Response<List<ABC_CategoryItem_All>>
                    ) {
                        // A screen already left has nothing to show the answer on.
                        if (!isAdded) return
                        // body()!! assumes a non-null body, and list[0] assumes the body has at
                        // least one element.
                        if (response.isSuccessful) {
                            val list = response.body()!!
                            if (!list[0]._ERROR) {
                                this@ABC_Category_Setting.list = list[0]._A as ArrayList<ABC_CategoryItem>
                                this@ABC_Category_Setting.list2 = list[0]._B as ArrayList<ABC_CategoryItem>

                                // Appends _B after _A; for example, 3 entries in _A and 2 in _B
                                // give 5 rows, with the _B entries at positions 3 and 4.
                                for (i in this@ABC_Category_Setting.list2) this@ABC_Category_Setting.list.add(i)
                                // list is replaced by whatever SETTING_ADD_ALL_RECORDS returns,
                                // and the cast requires that result to be an ArrayList.
                                this@ABC_Category_Setting.list = this@ABC_Category_Setting.db.SETTING_ADD_ALL_RECORDS(this@ABC_Category_Setting.list) as ArrayList<ABC_CategoryItem>

                                call()

                            } else {
                                dialog()
                                General.err(context!!, getString(R.string.k2), "null", "1")
                            }
                        } else {
                            dialog()
                            General.err(context!!, getString(R.string.k2), "null", "1")
                        }

                    }

                    override fun onFailure(call: Call<List<ABC_CategoryItem_All>>, t: Throwable) {
                        if (!isAdded) return
                        dialog()
                        General.err(context!!, getString(R.string.k2), t.message.toString(), "2")
                    }

                })

            } catch (e: Exception) {
                dialog()
                General.err(context!!, getString(R.string.k2), e.message.toString(), "3")
            }

        } finally {
            // Runs right after enqueue, before any answer arrives, so the dialog becomes
            // cancelable while the request is still pending.
            dialog.setCancelable(true)
        }
    }

    /**
     * Only swaps the dialog's message text for the general error; the dialog itself stays open.
     */
    private fun dialog() {
        val tx = dialog.findViewById<TextView>(R.id.message)
        tx!!.text = General.genel_err(context!!)
    }

    private fun call() {
        val adapter =
                Category_Setting_Adapter(context!!, list)
        // This local name shadows the field, which is why the listener below reaches the field
        // through the qualified this.
        val list = views.findViewById<ListView>(R.id.listview)
        list.adapter = adapter
        dialog.dismiss()

        adapter.setListener(object : ABC_Position_Listiner {
            override fun position(pos: Int, bool: Boolean) {

                // Checked writes 1 and unchecked writes 0 for that row's _LINK.
                val a = if (bool) {
                    db.UPDATE_CATEGORY_U_OK(this@ABC_Category_Setting.list[pos]._LINK, 1)
                } else {
                    db.UPDATE_CATEGORY_U_OK(this@ABC_Category_Setting.list[pos]._LINK, 0)
                }

                // A result of 1 shows Category_ok, 2 shows Category_ir_ok, and any other value
                // shows nothing.
                if (a == 1)
                    General.t(getString(R.string.Category_ok), context!!)
                else if (a == 2)
                    General.t(getString(R.string.Category_ir_ok), context!!)
            }
        })

    }

}
