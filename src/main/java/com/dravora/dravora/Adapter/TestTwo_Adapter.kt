/*
 * Lists every entry of ABC_TEST.list as a row, plus one extra last row that holds a finish button.
 * Question rows are built like the pager pages: a numbered header, HTML text, an optional Picasso
 * image, and an answer view whose clicks go to a shared Test_Click. Clicking the finish row casts
 * the context to ABC_TestFinish_Listener_Two and calls finish_(). convertView is never reused, so
 * each getView call inflates a new row.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Interface.ABC_Question_Listener
import com.dravora.dravora.Interface.ABC_TestFinish_Listener_Two
import com.dravora.dravora.R

class TestTwo_Adapter(val context: Context) : BaseAdapter() {


    private var layoutInflater: LayoutInflater = LayoutInflater.from(this.context)
    /**
     * Holds only the row built most recently; each getView call overwrites it.
     */
    private lateinit var v: View
    private lateinit var  r: ABC_TestFinish_Listener_Two
    private var test_click: Test_Click


    init {
        test_click = Test_Click(context)
    }

    override fun getCount(): Int {
        // Adds one row for the finish button; for example, 10 questions give 11 rows.
        return ABC_TEST.list.size + 1
    }

    override fun getItem(position: Int): Any {
        // Only question positions below the list size have an entry here; the finish row at
        // list.size has none.
        return ABC_TEST.list[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {


        // A position equal to the list size is the finish row, and every lower position is a
        // question.
        if (ABC_TEST.list.size == position) {


            // Inflated without a parent, and convertView is ignored.
            v = layoutInflater.inflate(R.layout.abc_finish_button, null)

            v.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // The host context must implement ABC_TestFinish_Listener_Two or this cast
                    // throws; it replaces any listener set through setListener.
                    r = context as ABC_TestFinish_Listener_Two
                    r.finish_()
                }

            })

        } else {

            v = layoutInflater.inflate(R.layout.abc_asc, null)
            // Numbering starts at 1, so position 0 shows "SORU 1".
            v.findViewById<TextView>(R.id.enust).text = "SORU " + (position + 1).toString()
            v.findViewById<TextView>(R.id.soru).text = Html.fromHtml(ABC_TEST.list[position]._NAME)
            if (ABC_TEST.list[position]._ICON.isNotEmpty()) {

                v.findViewById<ImageView>(R.id.sorures).visibility = View.VISIBLE
                Picasso.with(context).load(Constants.URL_IMAGES + ABC_TEST.list[position]._ICON)
                        .into(v.findViewById<ImageView>(R.id.sorures))
            }


            val answerAdapter = Answer_Adapter(context, position)
            answerAdapter.setListener(object : ABC_Question_Listener {
                override fun onItemClick(yer: Int) {
                    // The click is reported with this row's position and its answer adapter.
                    test_click.MyonClick(yer, position, answerAdapter)
                }
            })

            v.findViewById<LinearLayout>(R.id.linear).addView(answerAdapter.createView())
            test_click.kontrolet(position, answerAdapter)
            test_click.Empty(position, v.findViewById<TextView>(R.id.empty))

            // Stores one less than the row just built; for example, building row 5 stores 4. It
            // follows whichever row getView built last, which depends on the order in which the
            // list requests rows.
            ABC_TEST.position  = position - 1
        }



        return v
    }

    fun setListener(r: ABC_TestFinish_Listener_Two) {
        this.r = r
    }


}
