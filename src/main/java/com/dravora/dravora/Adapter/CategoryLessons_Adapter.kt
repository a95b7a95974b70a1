/*
 * Lists ABC_CategoryLessonsItem names with 1-based numbering, reusing the teksatir_ic row layout.
 * A plain tap on a row calls the listener's onLongClick with that row's position. The listener
 * must be set through setListener beforehand.
 */
package com.dravora.dravora.Adapter

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.dravora.dravora.Interface.ABC_Rc_Long_Listener
import com.dravora.dravora.Model.ABC_CategoryLessonsItem
import com.dravora.dravora.R

class CategoryLessons_Adapter(val list: List<ABC_CategoryLessonsItem>) : RecyclerView.Adapter<CategoryLessons_Adapter.ViewHolder>() {
    /**
     * Must be set through setListener before any row is tapped.
     */
    private lateinit var r: ABC_Rc_Long_Listener

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.title)
        val sort = view.findViewById<TextView>(R.id.sort)
        val scope=view.findViewById<RelativeLayout>(R.id.Scope)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.teksatir_ic, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(h: ViewHolder, position: Int) {

        h.title.text = list[position]._NAME
        // Numbering is 1-based, so position 0 shows "1".
        h.sort.text = (position + 1).toString()

        // A normal click is routed to onLongClick, and no long-press handler is registered.
        h.scope.setOnClickListener { r.onLongClick(position) }
    }

    fun setListener(r: ABC_Rc_Long_Listener) {
        this.r = r
    }
}
