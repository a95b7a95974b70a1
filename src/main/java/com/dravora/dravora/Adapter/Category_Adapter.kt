package com.dravora.dravora.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dravora.dravora.Interface.ABC_REVARDED
import com.dravora.dravora.Interface.ABC_Rc_Long_Listener
import com.dravora.dravora.Model.ABC_LessonsItem
import com.dravora.dravora.R

/**
 * Each row expands into a nested list built by Full_Adapter, and unite is passed unchanged to
 * every nested adapter.
 */
class Category_Adapter(val view: View, val context: Context, private val list: List<ABC_LessonsItem>, private var unite: Boolean) :
    RecyclerView.Adapter<Category_Adapter.ViewHolder>() {
    private lateinit var r: ABC_Rc_Long_Listener
    private lateinit var rx:ABC_REVARDED
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val p = LayoutInflater.from(parent.context).inflate(R.layout.recycler_cell, parent, false)
        return ViewHolder(p)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.Text?.setText(list[position]._NAME)
        holder.Click.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // holder.isOpen records whether this row's nested list is open. A click toggles
                // between open (arrow at -90) and closed (list hidden, arrow at 90).
                if (!holder.isOpen) {
                    expand(holder, position)
                } else {
                    holder.rcy.setVisibility(View.GONE)
                    holder.Right_IMG.setRotation(90f)
                    holder.isOpen = false
                }
            }
        })

        holder.Click.setOnLongClickListener {

            // setListener must have been called before the first long click, since r is lateinit.
            r.onLongClick(position)
            true
        }

        // A reused row starts closed. With a single category, the row opens on bind so its nested
        // list shows without a click.
        holder.rcy.setVisibility(View.GONE)
        holder.Right_IMG.setRotation(90f)
        holder.isOpen = false
        if (list.size == 1)
            expand(holder, position)
    }

    private fun expand(holder: ViewHolder, p: Int) {
        // A new Full_Adapter is built on each expand from this item's link and name.
        var adapter = Full_Adapter(view, context, list[p]._LINK, holder.rcy, list[p]._NAME, unite)
        holder.rcy.setVisibility(View.VISIBLE)
        holder.Right_IMG.rotation = -90f
        holder.isOpen = true
        // Nested item clicks are forwarded to rx, so setRewardedListener must be called before any
        // nested item is clicked.
        adapter.setRewardedListener(object : ABC_REVARDED {
            override fun onClick(p: Int, name: String, link: String, tip: Int) {
                rx.onClick(p, name, link, tip)
            }
        })
    }

    fun setListener(r: ABC_Rc_Long_Listener) {
        this.r = r
    }
    fun setRewardedListener(rx: ABC_REVARDED) {
        this.rx = rx
    }
    class ViewHolder(i: View) : RecyclerView.ViewHolder(i) {
        var isOpen = false
        val Text: TextView? = i.findViewById(R.id.baslik)
        val Right_IMG: ImageView = i.findViewById(R.id.sagimage)
        val rcy: RecyclerView = i.findViewById(R.id.rcy)
        val Click: RelativeLayout = i.findViewById(R.id.tiklanan)
        val lan:View=i.findViewById(R.id.line)

    }
}
