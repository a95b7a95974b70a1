/*
 * Binds each news model to a row showing its name, time and an image that Picasso loads from
 * Constants.BLOG_IMAGES plus the item's _ICON. Row clicks and the binding of the last row are
 * reported to the listener set through setListener.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Interface.ABC_News_Listiner
import com.dravora.dravora.Model.ABC_News_Model
import com.dravora.dravora.R

/**
 * The listener must be set through setListener before the first bind. Otherwise the lateinit r
 * throws.
 */
class News_Adapter(val context: Context, var list: List<ABC_News_Model>) : RecyclerView.Adapter<News_Adapter.ViewHolder>() {
    private lateinit var r: ABC_News_Listiner

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.abc_news_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.setText(list[position]._NAME)
        holder.date.text = list[position]._TIME
        Picasso.with(context).load(Constants.BLOG_IMAGES + list[position]._ICON).into(holder.img)

        // The position is captured at bind time and passed unchanged to Click.
        holder.linearlayout.setOnClickListener { r.Click(position) }

        // Notify the listener when the last item is bound so more items can be loaded
        if (position == list.size - 1)
            // This fires every time the last row is bound, including rebinds after scrolling, so
            // the listener may be told about the same position more than once.
            r.LastItem(position)
    }

    fun setListener(r: ABC_News_Listiner) {
        this.r = r
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val img: ImageView = view.findViewById(R.id.img)
        val text: TextView = view.findViewById(R.id.text)
        val date: TextView = view.findViewById(R.id.date)
        val linearlayout: LinearLayout = view.findViewById(R.id.linear)

    }
}
