/*
 * Renders a list of ABC_BOOK entries as cards showing the name, the size in MB and an optional
 * description. Each card also shows an indicator only when a PDF named after the book's _ID exists
 * under Constants.PATH. Taps and long presses go to the listener given to setListener, along with
 * that card's progress bar and relative layout, so the listener can update the tapped row.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Interface.ABC_Book_Listiner
import com.dravora.dravora.Model.ABC_BOOK
import com.dravora.dravora.R

import java.io.File

class Book_Adapter(val context: Context, val list: List<ABC_BOOK>) : RecyclerView.Adapter<Book_Adapter.ViewHolder>() {

    /**
     * Set through setListener before any card is tapped, or the click handlers throw on the
     * uninitialized property.
     */
    private lateinit var r: ABC_Book_Listiner
    /**
     * Reassigned on every bind, so it only holds the path checked for the most recently bound row.
     */
    private lateinit var file: File

    /**
     * Looks up each child view once per inflated row so that binding does not search the view tree
     * again.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val Title = view.findViewById<TextView>(R.id.Title)
        val Descripion = view.findViewById<TextView>(R.id.description)
        val card = view.findViewById<CardView>(R.id.container)
        val progses = view.findViewById<ProgressBar>(R.id.progresbar)
        val relative=view.findViewById<RelativeLayout>(R.id.relative)
        val mb=view.findViewById<TextView>(R.id.mb)
        val cihazda=view.findViewById<ImageView>(R.id.cihazda)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Book_Adapter.ViewHolder {

        // Inflated without attaching to the parent; RecyclerView attaches the view itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.kitap, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(h: Book_Adapter.ViewHolder, position: Int) {

        h.Title.text = list[position]._NAME
        // The size is shown as text with a suffix, e.g. a _SIZE of "12" displays "12 MB".
        h.mb.text=list[position]._SIZE+" MB"
        // An empty description leaves the description view empty.
        if (list[position]._ACIKLAMA.length > 0) {
            // The R.string.aciklama text is prepended with no separator added here.
            h.Descripion.text = context.getString(R.string.aciklama)+list[position]._ACIKLAMA
        } else h.Descripion.text = ""

        // Mark books whose PDF is already downloaded
        file= File(Constants.PATH+list[position]._ID+".pdf")
        // No separator is inserted between Constants.PATH and the id, e.g. _ID 7 checks PATH
        // followed by "7.pdf".
        if(file.exists()){
            // Both branches set visibility because a recycled holder keeps the previous row's
            // state.
            h.cihazda.visibility=View.VISIBLE
        } else h.cihazda.visibility=View.GONE

        h.card.setOnClickListener { r.onItemClick(position,h.progses,h.relative) }
        // Returning true consumes the long press, so no normal click follows it.
        h.card.setOnLongClickListener { r.onLongClick(position,h.progses,h.relative); return@setOnLongClickListener true }
    }

    fun setListener(r: ABC_Book_Listiner) {
        this.r = r
    }
}
