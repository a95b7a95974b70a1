/*
 * Shows a filtered list of lessons in a RecyclerView and opens or hands off a lesson on long
 * click. The secondary constructor builds the list once. The adapter, the long-click listener and
 * goto_ then all read that same list by position. A row that needs an ad goes to the ABC_REVARDED
 * listener when Dravora.internet is true. Other rows open ABC_Lessons directly through goto_. A
 * fragment built with the no-argument constructor keeps an empty list and shows no rows.
 */
package com.dravora.dravora.Fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dravora.dravora.ABC_Lessons
import com.dravora.dravora.Adapter.CategoryLessons_Adapter
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Interface.ABC_REVARDED
import com.dravora.dravora.Interface.ABC_Rc_Long_Listener
import com.dravora.dravora.Model.ABC_CategoryLessonsItem
import com.dravora.dravora.Model.ABC_LessonsItem
import com.dravora.dravora.Model.General
import com.dravora.dravora.R
import com.dravora.dravora.Dravora

@SuppressLint("ValidFragment")
class Category_Lessons() : Fragment() {
    private var list: ArrayList<ABC_CategoryLessonsItem> = ArrayList()
    private lateinit var r:ABC_REVARDED
    /**
     * The name and link of each kept lesson are copied into a new item, in input order. When _OK
     * is 1, _ADS is left at the item's own default.
     */
    constructor(list: List<ABC_LessonsItem>) : this() {
        for (i in list) {
            // Only lessons with _OK or _F_OK equal to 1 are shown. A lesson with OK 0
            // and F_OK 1 gets ADS false, so it opens directly.
            if (i._OK == 1 || i._F_OK == 1) {
                val item = ABC_CategoryLessonsItem()
                item._NAME = i._NAME
                item._LINK = i._LINK
                if (i._OK == 0) item._ADS = false
                this.list.add(item)
            }
        }
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.testsiralacard, container, false)


        val mRecyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        val mLayoutManager = LinearLayoutManager(context)
        mRecyclerView.layoutManager = mLayoutManager
        // The adapter gets this same list, so a position p reported by the listener indexes list
        // directly.
        val adapter = CategoryLessons_Adapter(list)
        mRecyclerView.adapter = adapter

        adapter.setListener(object:ABC_Rc_Long_Listener{
            override fun onLongClick(p: Int) {
                // ADS rows go through r, so setRewardedListener must have set r before any long
                // click; reading an unset lateinit throws.
                if (list[p]._ADS){
                    // When offline, an ADS row only calls General.gerekli, and the lesson is not
                    // opened.
                    if (Dravora.internet){
                        // Position, name, link and the constant 1 are handed to the listener,
                        // which decides what follows.
                        r.onClick(p,list[p]._NAME,list[p]._LINK,1)
                    }else{
                        General.gerekli(context!!)
                    }
                }else{
                    goto_(p)
                }
            }
        })
        return view
    }
    /**
     * p must be a valid index into list. The fragment must also be attached, because context!!
     * throws when context is null.
     */
    fun goto_(p:Int){
        val intent = Intent(context, ABC_Lessons::class.java)
        intent.putExtra(Constants._LINK, list[p]._LINK)
        intent.putExtra(Constants._NAME,list[p]._NAME)
        context!!.startActivity(intent)
    }

    fun setRewardedListener(r:ABC_REVARDED){
        this.r =r
    }


}
