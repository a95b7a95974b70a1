/*
 * Shows a scrolling list of news fetched page by page from a remote service, and stores every
 * fetched batch in a local database. onCreateView asks for the first page with Start_ID. That
 * answer replaces list, and call() builds a new adapter over it, while answers for any other ID
 * are appended to list and shown through Refresh(). A swipe runs network_TWO, which sends the top
 * row's ID and, on success, empties list and reloads the first page. All the callbacks share list,
 * news_adapter and views, so call() must have run before network_TWO or Refresh() touch the
 * adapter.
 */
package com.dravora.dravora.Fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravora.dravora.ABC_NEWS_IC
import com.dravora.dravora.Adapter.News_Adapter
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.News_DB
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_News_Listiner
import com.dravora.dravora.Model.ABC_News_Model
import com.dravora.dravora.Model.General
import com.dravora.dravora.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ABC_News : Fragment() {
    // ID sent for the first page; any other ID loads further items
    private var Start_ID:Int=9999
    private lateinit var views: View
    /**
     * Holds the rows the adapter shows: it is replaced as a whole by a first-page answer and grown
     * in place by later pages.
     */
    private var list:ArrayList<ABC_News_Model> = ArrayList()
    private lateinit var db: News_DB
    private lateinit var news_adapter:News_Adapter
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        views=inflater.inflate(R.layout.abc_news_recy, container, false)

        // Every accepted answer from both requests is written here through ADD_ALL_RECORDS.
        db= News_DB(context!!)
        views.findViewById<SwipeRefreshLayout>(R.id.swipe_refres_layout).setOnRefreshListener {
            network_TWO()
            // The spinner is turned off at once, not when network_TWO's answer arrives.
            views.findViewById<SwipeRefreshLayout>(R.id.swipe_refres_layout).isRefreshing=false
        }
        network(Start_ID)
        return  views
    }

    /**
     * The request runs asynchronously, so the try only covers building and queuing the call. Codes
     * passed to General.err are "1" for an unsuccessful or flagged answer, "2" for a transport
     * failure and "3" for an exception while queuing.
     */
    private fun network(id: Int) {
        try {
            val apiservie = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
            val call = apiservie.getSelectedNews(getString(R.string.b), id)
            call.enqueue(object : Callback<List<ABC_News_Model>> {
                override fun onResponse(
                    call: Call<List<ABC_News_Model>>,
                    response: Response<List<ABC_News_Model>>
                ) {
                    // A screen already left has nothing to show the answer on.
                    if (!isAdded) return
                    if (response.isSuccessful) {
                        // Only the first element's _ERROR flag decides whether the whole batch is
                        // used.
                        if (response.body()!![0]._ERROR == false) {
                            // For example, the first network(9999) takes this branch, while a
                            // LastItem call whose row ID is 120 takes the else branch and appends.
                            if (id == Start_ID) {
                                // Because list becomes a new object here, call() builds a new
                                // adapter over it instead of notifying the old one.
                                list = response.body() as ArrayList<ABC_News_Model>
                                db.ADD_ALL_RECORDS(list)
                                call()
                            } else {
                                db.ADD_ALL_RECORDS(response.body()!!)
                                // New items go after the existing rows, in the order received.
                                for (newyeni in response.body()!!) {
                                    list.add(newyeni)
                                }
                                Refresh()

                            }
                        } else {
                            General.err(context!!, getString(R.string.b), "null", "1")
                        }
                    } else {
                        General.err(context!!, getString(R.string.b), "null", "1")
                    }
                }

                override fun onFailure(call: Call<List<ABC_News_Model>>, t: Throwable) {
                    if (!isAdded) return
                    General.err(context!!, getString(R.string.b), t.message.toString(), "2")
                }
            })
        }catch (e:Exception){
            General.err(context!!,getString(R.string.b),e.message.toString(),"3")
        }
    }
    private fun network_TWO() {
        try {
            val apiservie = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
            // If list is empty, this index throws and the empty catch below drops the exception,
            // so a swipe on an empty screen sends no request.
            val call = apiservie.getSelectedNews(getString(R.string.b_2), list[0]._ID)
            call.enqueue(object : Callback<List<ABC_News_Model>> {
                override fun onResponse(
                    call: Call<List<ABC_News_Model>>,
                    response: Response<List<ABC_News_Model>>
                ) {
                    if (!isAdded) return
                    if (response.isSuccessful) {
                        if (response.body()!![0]._ERROR == false) {
                            // The answer's rows are only stored, and the screen is then rebuilt
                            // from a new first-page request.
                            db.ADD_ALL_RECORDS(response.body()!!)
                            list.clear()
                            // The adapter hears of the emptied list at once, before any row is
                            // bound again.
                            news_adapter.notifyDataSetChanged()
                            // network only queues its request, so the reloaded rows reach the
                            // screen later through call(), not through the Refresh() below.
                            network(Start_ID)
                            Refresh()
                            Log.e("basx", "burda6")

                        } else {
                            General.t(context!!.getString(R.string.newsnull),context!!)
                        }
                    }
                }

                override fun onFailure(call: Call<List<ABC_News_Model>>, t: Throwable) {
                    if (!isAdded) return
                    General.t(getString(R.string.genel_err), context)
                }
            })
        }catch (e:Exception){
        }
    }

    private fun call() {
        views.findViewById<RecyclerView>(R.id.recyclerView).layoutManager= LinearLayoutManager(context)
        news_adapter= News_Adapter(context!!,list)
        views.findViewById<RecyclerView>(R.id.recyclerView).adapter=news_adapter
        news_adapter.setListener(object : ABC_News_Listiner {
            // The adapter reports a row position, and that row's ID is sent so the answer is
            // appended to list.
            override fun LastItem(position: Int) {
                network(list[position]._ID)
            }
            override fun Click(position: Int) {
                val intent =
                    Intent(context, ABC_NEWS_IC::class.java)
                intent.putExtra(Constants._LINK, list[position]._LINK)
                intent.putExtra(Constants._ICON, list[position]._ICON)
                intent.putExtra(Constants._NAME, list[position]._NAME)
                intent.putExtra(Constants._ID, list[position]._ID)
                // The item's _TIME value is sent under the Constants._DATE key.
                intent.putExtra(Constants._DATE, list[position]._TIME)
                startActivity(intent)
            }
        })

    }
    /**
     * Any exception from the notify is swallowed, including the one thrown when news_adapter was
     * never set.
     */
    private fun Refresh() {
        Thread {
            try {
                // Notification is delayed 500 ms on a new thread, then runs on the main thread.
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            views.post {
                try {
                    news_adapter.notifyDataSetChanged()

                }catch (e:Exception){}
            }
        }.start()
    }
}
