/*
 * Shows one cell per entry of list, pairing each entry's _A value as text with one of five fixed
 * smiley drawables chosen by position. onCreateViewHolder sizes every cell to a fifth of the given
 * width and a fixed height. A tap passes the position to the listener given through setListener,
 * dims the icon, shows the spinner and clears the shared kont flag. A background thread restores
 * all three on the main thread after one second, and taps in between only pass the relax string to
 * General.t.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.dravora.dravora.Interface.ABC_Question_Listener
import com.dravora.dravora.Model.ABC_Amazing
import com.dravora.dravora.Model.General
import com.dravora.dravora.R

class Amazing_Adapter(val context: Context, mWith: Int, val list: List<ABC_Amazing>) :
    RecyclerView.Adapter<Amazing_Adapter.Viewholder>() {
    /**
     * Indexed directly by adapter position, so list must hold at most five entries or binding
     * throws IndexOutOfBoundsException.
     */
    private var Images = arrayListOf<Int>(R.drawable.ic_smiles_sad, R.drawable.ic_smiles_amazing, R.drawable.ic_smiles_laugh, R.drawable.ic_smiles_angry, R.drawable.ic_smiles_shy)
    private val height: Int = 350
    /**
     * Integer division of the width left after subtracting 20, so a width of 1080 gives (1080 -
     * 20) / 5 = 212 per cell.
     */
    private var measuredWidth = (mWith - 20) / 5
    /**
     * Shared by every cell, so a tap on any item blocks taps on all items until the one-second
     * reset.
     */
    var kont = true
    private lateinit var r: ABC_Question_Listener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Viewholder {
        val inflater = LayoutInflater.from(parent.context).inflate(R.layout.abc_amazing_item, parent, false)
        inflater.setLayoutParams(RecyclerView.LayoutParams(measuredWidth, height))
        return Viewholder(inflater)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(h: Viewholder, p: Int) {
        h.tv.text = (list[p]._A).toString()
        Picasso.with(context).load(Images[p]).into(h.img)
        h.ll.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (kont) {
                    // r is lateinit, so setListener must have run before the first tap or this
                    // throws.
                    r.onItemClick(p)
                    try {
                        h.img.alpha=0.4f
                        h.progses.alpha=1.0f
                    } catch (e: Exception) {
                    }
                    kont = false
                    // After one second, restore the icon, hide the spinner, then accept taps
                    // again, on the main thread.
                    object : Thread() {
                        override fun run() {
                            try {
                                Thread.sleep(1000)
                            } catch (e: InterruptedException) {
                            }
                            // Views may only be changed on the main thread, so the reset is posted
                            // to it; by then the holder may have been rebound to another position.
                            h.img.post {
                                try {
                                    h.img.alpha=1.0f
                                    h.progses.alpha=0.0f
                                } catch (e: Exception) {

                                }
                                kont = true
                            }
                        }
                    }.start()
                } else {
                    General.t(context.getString(R.string.relax), context)
                }


            }

        })
    }

    fun setListener(r: ABC_Question_Listener) {
        this.r = r
    }

    class Viewholder(view: View) : RecyclerView.ViewHolder(view) {
        val tv = view.findViewById<TextView>(R.id.amazingCount)
        val img = view.findViewById<ImageView>(R.id.amazingIcon)
        val ll = view.findViewById<LinearLayout>(R.id.linear)
        val progses = view.findViewById<ProgressBar>(R.id.progses)
    }

}
