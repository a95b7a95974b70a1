/*
 * Shows a list of comments with author, text, two counters and an optional icon. Taps on the two
 * counter images and on the reply area go to the listener given through setListener, together with
 * the row position. Replies, meaning rows whose _BRO_ID is not "0", are indented in proportion to
 * their _SPACE depth. The reply area is hidden at depth 3.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Interface.ABC_Comment_Listiner
import com.dravora.dravora.Model.ABC_Comment_Models
import com.dravora.dravora.R

class Comment_Adapter(val context: Context, var list: List<ABC_Comment_Models>) : BaseAdapter() {
    /**
     * The LayoutParams that each reply row copies before setting its own margins.
     */
    private val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
    private lateinit var r: ABC_Comment_Listiner
    /**
     * parent must be non-null because of the !!. A fresh row is inflated each time, so margins and
     * visibility set for one reply never carry over to another row.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View = LayoutInflater.from(parent!!.context).inflate(R.layout.abc_comment_item, null).apply {
        findViewById<TextView>(R.id.name).let {
            it.text = list[position]._NAME
        }
        findViewById<TextView>(R.id.comment).let {
            it.text = list[position]._COMMENT
        }

        findViewById<TextView>(R.id.notirlike).let {
            it.text = list[position].notirlike.toString()
        }
        findViewById<TextView>(R.id.irlike).let {
            it.text = list[position].irlike.toString()
        }
        // The icon is requested only for a non-empty _ICON. The URL is Constants.IMAGES with _ICON
        // appended, and an empty name leaves the layout's default image.
        if (list[position]._ICON.length > 0)
            Picasso.with(context).load(Constants.IMAGES + list[position]._ICON).into(findViewById<ImageView>(R.id.img))
        findViewById<ImageView>(R.id.notirlikeimg).let {
            it.setOnClickListener {
                // The notirlike image sends 1 and the irlike image below sends 0, so the listener
                // tells the two apart by that first argument.
                r.like(1, position)
            }
        }
        findViewById<ImageView>(R.id.irlikeimg).let {
            it.setOnClickListener {
                r.like(0, position)
            }
        }
        findViewById<LinearLayout>(R.id.yanitla).let {
            it.setOnClickListener {
                r.yanitla(position)
            }
        }
        // _BRO_ID is compared as a string, so only the exact text "0" counts as a top-level
        // comment. Such rows keep the layout's own margins.
        if (!list[position]._BRO_ID.equals("0")) {
            val rowLp = LinearLayout.LayoutParams(lp)
            // The margin is in pixels. For example, _SPACE 2 gives a left indent of 160 px and
            // _SPACE 3 gives 240 px.
            rowLp.setMargins(list[position]._SPACE * 80, 0, 0, 0)
            findViewById<LinearLayout>(R.id.linear).let { it.layoutParams = rowLp }
            // Only depth exactly 3 hides the reply control. Deeper values still show it.
            if (list[position]._SPACE == 3)
                findViewById<LinearLayout>(R.id.yanitla).let { it.visibility = View.GONE }
        }
    }

    fun setListener(r: ABC_Comment_Listiner) {
        this.r = r
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getCount(): Int {
        return list.size
    }
}
