/*
 * Binds ABC_TestItem rows whose title and count come from a Test_Date_DB lookup by _TEST_DATE_ID.
 * When unite is true, the item's own _NAME replaces the lookup result and the count column is
 * hidden. Rows whose _LINK is "0000" are drawn as centered headers with no listeners. Other rows
 * show the remaining number, the count and the title, and forward taps to the listener.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.dravora.dravora.Database.Test_Date_DB
import com.dravora.dravora.Interface.ABC_CategoryIc_Listener
import com.dravora.dravora.Model.ABC_TestItem
import com.dravora.dravora.R

class CategoryIcTest_Adapter(val context: Context, var list: List<ABC_TestItem>,var unite: Boolean) : RecyclerView.Adapter<CategoryIcTest_Adapter.ViewHolder>() {
    /**
     * Must be set through setListener before a non-header row is tapped.
     */
    lateinit var r: ABC_CategoryIc_Listener
    /**
     * Opened with the adapter's context and queried once per bind.
     */
    private val db = Test_Date_DB(context)

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val title = view.findViewById<TextView>(R.id.title)
        val sort = view.findViewById<TextView>(R.id.sort)
        val scope=view.findViewById<RelativeLayout>(R.id.Scope)
        val remaining = view.findViewById<TextView>(R.id.Remaining)
        var direction = view.findViewById<ImageView>(R.id.Direction)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.teksatir_ic, parent, false)

        return ViewHolder(view)
    }

    override fun getItemCount() = list.size

    override fun onBindViewHolder(h: ViewHolder, position: Int) {
        // The lookup runs on every bind, even when unite then overrides both values.
        var (text, count) = db.ASK_ID_AND_NAME(list[position]._TEST_DATE_ID)

        // In unite mode the row shows the item's own name, and the count column stays hidden for
        // every row.
        if (unite){
            text=list[position]._NAME
            h.sort.visibility=View.GONE
            count=0
        }

        // "0000" marks a header row without a test behind it
        if (list[position]._LINK=="0000"){
            // The two flags occupy separate bits, so their sum equals Gravity.CENTER.
            h.title.gravity=Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL
            h.direction.visibility=View.GONE
            h.remaining.visibility=View.GONE
            h.sort.visibility=View.GONE
            // Listeners are cleared because a recycled holder may still carry a tappable row's
            // handlers.
            h.scope.setOnClickListener(null)
            h.scope.setOnLongClickListener(null)

            h.title.text = text

        }else{
            // Gravity and visibility are reset because this holder may previously have shown a
            // header.
            h.title.gravity=Gravity.CENTER_VERTICAL
            h.direction.visibility=View.VISIBLE
            if (!unite) h.sort.visibility=View.VISIBLE
            h.remaining.visibility=View.VISIBLE

            // Remaining is _Count minus _D_SAYISI, e.g. 20 and 5 display "15".
            h.remaining.text = (list[position]._Count-list[position]._D_SAYISI).toString()
            h.sort.text = count.toString()
            h.title.text = text

            h.scope.setOnClickListener  { r.onItemClick(position) }
            // The long press passes along the title text shown for the row, not just its position.
            h.scope.setOnLongClickListener { r.onLongClick(position,text); return@setOnLongClickListener true }
        }


    }

    fun setListener(r: ABC_CategoryIc_Listener) {
        this.r = r
    }
}
