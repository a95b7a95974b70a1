/*
 * Lists comments in a ListView and handles like votes and reply taps from Comment_Adapter. A vote
 * is first recorded in Comment_DB and then sent through Retrofit's getSelectedAMAZING. On a
 * confirmed answer, irlike or notirlike rises by one in the shared list. Every failure path goes
 * to err, which shows ERR and deletes the local record for that comment. Reply taps are passed to
 * the host, cast to ABC_answer_listiner. The host can call update and up after onCreateView.
 */
package com.dravora.dravora.Fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.dravora.dravora.Adapter.Comment_Adapter
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Comment_DB
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_Comment_Listiner
import com.dravora.dravora.Interface.ABC_answer_listiner
import com.dravora.dravora.Model.ABC_Amazing_OK
import com.dravora.dravora.Model.ABC_Comment_Models
import com.dravora.dravora.Model.General
import com.dravora.dravora.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

@SuppressLint("ValidFragment")
class Comment_Ic(var list: List<ABC_Comment_Models>) : Fragment() {
    private lateinit var views: View
    private lateinit var adapter: Comment_Adapter
    private lateinit var db: Comment_DB
    private lateinit var r: ABC_answer_listiner
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        views = inflater.inflate(R.layout.abc_comment_recy, container, false)
        db = Comment_DB(context!!)
        adapter = Comment_Adapter(context!!, list)
        views.findViewById<ListView>(R.id.listview).adapter = adapter

        adapter.setListener(object : ABC_Comment_Listiner {
            override fun like(yer: Int, p: Int) {
                // When Add_Record returns false, only the Daha_Secim message shows and no request
                // is made.
                if (db.Add_Record(list[p].id, false)) {
                    like_record(yer, p)
                } else {
                    General.t(getString(R.string.Daha_Secim), context!!)
                }
            }

            override fun yanitla(pC: Int) {
                r = context!! as ABC_answer_listiner
                r.yanitla(pC)
            }

        })

        return views

    }

    private fun like_record(yer: Int, p: Int) {
        try {
            val retrofit: ABC_ApiInterface_Listener = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
            // yer is sent unchanged. Locally, 0 raises irlike and 1 raises notirlike.
            val call: Call<List<ABC_Amazing_OK>> = retrofit.getSelectedAMAZING(getString(R.string.n_i), list[p].id, yer)
            call.enqueue(object : Callback<List<ABC_Amazing_OK>> {
                override fun onResponse(call: Call<List<ABC_Amazing_OK>>?, response: Response<List<ABC_Amazing_OK>>?) {
                    if (response!!.isSuccessful) {
                        // Only a true _K on the first element counts; then the count changes
                        // locally, e.g. irlike 4 becomes 5 without reloading.
                        if (response.body()!![0]._K) {
                            when (yer) {
                                0 -> {
                                    list[p].irlike = list[p].irlike + 1
                                    adapter.notifyDataSetChanged()
                                }
                                1 -> {
                                    list[p].notirlike = list[p].notirlike + 1
                                    adapter.notifyDataSetChanged()
                                }
                                else -> {
                                    err(p)
                                }

                            }

                        } else {
                            err(p)
                        }
                    } else {
                        err(p)

                    }
                }


                // A network or conversion failure takes the same path as a rejected vote.
                override fun onFailure(call: Call<List<ABC_Amazing_OK>>?, t: Throwable?) {
                    err(p)

                }


            })
        } catch (e: Exception) {
            err(p)

        }
    }

    /**
     * Deletes the Comment_DB record keyed by this comment id, the same id Add_Record stored. It
     * needs an attached fragment because of context!!.
     */
    private fun err(p: Int) {
        General.t(getString(R.string.ERR), context!!)
        db.DELETE_COMMENT(list.get(p).id)
    }

    /**
     * Redraws the rows from the adapter's current data after the host has changed comments.
     */
    fun update() {
        adapter.notifyDataSetChanged()
    }

    /**
     * Scrolls the list back to its first row, for example after a new comment is shown.
     */
    fun up() {
        views.findViewById<ListView>(R.id.listview).smoothScrollToPosition(0)

    }


}
