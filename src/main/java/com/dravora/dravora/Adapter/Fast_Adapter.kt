/*
 * Lists each item's _NAME, rendered from HTML, in a recycler view, followed by one extra row with
 * empty text after the last item.
 */
package com.dravora.dravora.Adapter

import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dravora.dravora.Model.ABC_FastItem
import com.dravora.dravora.R

class Fast_Adapter( var list: List<ABC_FastItem>) : RecyclerView.Adapter<Fast_Adapter.ViewHolder>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val p = LayoutInflater.from(parent.context).inflate(R.layout.item_view, parent, false)
    return ViewHolder(p)
}

    override fun getItemCount(): Int {
        // The count is one more than the data. With 3 items, positions 0 to 2 show names and
        // position 3 is the blank row.
        return list.size+1
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // This check is the guard that keeps the extra position from indexing past the end of
        // list.
        if(position==list.size){
            holder.titleView.text=""
        }else{
            holder.titleView.setText(Html.fromHtml(list[position]._NAME))
        }

    }

    class ViewHolder(i: View) : RecyclerView.ViewHolder(i){
        val titleView:TextView = i.findViewById(R.id.titles)
    }
}
