/*
 * Shows each ABC_CategoryItem's name with an icon found by name among the app's drawables and
 * loaded through Picasso. Taps and long presses forward the position to the listener set through
 * setListener, which must be set before any row is touched.
 */
package com.dravora.dravora.Adapter

import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.dravora.dravora.Interface.ABC_Rcy_Listener
import com.dravora.dravora.Model.ABC_CategoryItem
import com.dravora.dravora.R

class CategoryList_Adapter(private val list: List<ABC_CategoryItem>) : RecyclerView.Adapter<CategoryList_Adapter.ViewHolder>() {
    lateinit var r: ABC_Rcy_Listener

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val yazi = view.findViewById<TextView>(R.id.yazi)
        val sol = view.findViewById<ImageView>(R.id.sol)
        val cont = view.findViewById<CardView>(R.id.rootCardView)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.teksatirtest, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.yazi?.text = list[position]._NAME
        // The !! throws if the row layout has no R.id.sol view.
        var context = holder.sol?.context!!

        // Fall back to the "d" drawable when the icon name is unknown
        val iconId = context.resources.getIdentifier(list[position]._ICON, "drawable", context.packageName)
        // getIdentifier returns 0 when no drawable matches _ICON.
        var icon = iconId
        // An _ICON with no matching drawable yields 0, which falls through to the "d" drawable.
        if (iconId < 1) icon = context.resources.getIdentifier("d", "drawable", context.packageName)

        // Picasso loads the resource id into the image view.
        Picasso.with(context).load(icon).into(holder.sol)

        holder.cont.setOnClickListener { r.onItemClick(position) }
        // Returning true consumes the long press, so onItemClick is not also fired.
        holder.cont.setOnLongClickListener { r.onLongClick(position); return@setOnLongClickListener true }
    }

    override fun getItemCount() = list.size

    fun setListener(r: ABC_Rcy_Listener) {
        this.r = r
    }
}
