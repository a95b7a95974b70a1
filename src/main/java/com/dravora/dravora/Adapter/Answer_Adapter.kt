/*
 * Builds a vertical block of four answer rows for one question in ABC_TEST.list. Each row's text
 * is filled from HTML, and Picasso loads the row's image when an image name is present. Row clicks
 * report 1 to 4 to the listener given through setListener, and yak later restyles one row chosen
 * by that same number. createView must run before yak, and setListener must run before any click,
 * since the rows and the listener are lateinit.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.squareup.picasso.Picasso
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Interface.ABC_Question_Listener
import com.dravora.dravora.Model.ABC_Answer
import com.dravora.dravora.R

/**
 * position indexes ABC_TEST.list; that entry must have at least four answers.
 */
class Answer_Adapter(val context: Context, val position: Int) {

    private val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private lateinit var v: View
    private lateinit var a: View
    private lateinit var b: View
    private lateinit var c: View
    private lateinit var d: View
    private lateinit var r: ABC_Question_Listener

    //region InflateAnswerViews

    fun createView(): View {
        v = inflater.inflate(R.layout.abc_linear, null)

        // Inflated against the linear container without attaching, so each row gets layout params
        // for that parent; the rows are then added explicitly below in the order a, b, c, d.
        a = inflater.inflate(R.layout.abc_answer_item, v.findViewById(R.id.linear), false)
        b = inflater.inflate(R.layout.abc_answer_item, v.findViewById(R.id.linear), false)
        c = inflater.inflate(R.layout.abc_answer_item, v.findViewById(R.id.linear), false)
        d = inflater.inflate(R.layout.abc_answer_item, v.findViewById(R.id.linear), false)

        v.findViewById<LinearLayout>(R.id.linear).addView(a)
        v.findViewById<LinearLayout>(R.id.linear).addView(b)
        v.findViewById<LinearLayout>(R.id.linear).addView(c)
        v.findViewById<LinearLayout>(R.id.linear).addView(d)

        // Data_Upload indexes answers from 0, while the click handlers below report the same rows
        // from 1.
        Data_Upload(a.findViewById<TextView>(R.id.answer_text), a.findViewById(R.id.answer_Img), 0)
        Data_Upload(b.findViewById<TextView>(R.id.answer_text), b.findViewById(R.id.answer_Img), 1)
        Data_Upload(c.findViewById<TextView>(R.id.answer_text), c.findViewById(R.id.answer_Img), 2)
        Data_Upload(d.findViewById<TextView>(R.id.answer_text), d.findViewById(R.id.answer_Img), 3)

        a.setOnClickListener {
            r.onItemClick(1)
        }
        b.setOnClickListener {
            r.onItemClick(2)
        }
        c.setOnClickListener {
            r.onItemClick(3)
        }
        d.setOnClickListener {
            r.onItemClick(4)
        }
        return v
    }


    //endregion

    //region GET DATA FROM ABC_TEST CLASS

    private fun Data_Upload(text: TextView, img: ImageView, p: Int) {
        text.text = Html.fromHtml(ABC_TEST.list[position]._ANSWER!![p].answer)
        // An empty image name leaves the ImageView at the visibility set in the layout; otherwise
        // the name is appended to Constants.URL_IMAGES to form the load address.
        if (ABC_TEST.list[position]._ANSWER!![p].answer_IMG.length > 0) {
            img.visibility = View.VISIBLE
            Picasso.with(context).load(Constants.URL_IMAGES + ABC_TEST.list[position]._ANSWER!![p].answer_IMG).into(img)
        }
    }

    //endregion

    fun setListener(r: ABC_Question_Listener) {
        this.r = r
    }

    //region SET ANSWER BACKGROUND

    fun yak(dsik: Int, tick: Int, img: Int) {
        // dsik uses the 1-to-4 numbering of the click handlers, so yak(2, t, i) restyles row b,
        // and any other value changes nothing. img becomes the row's background and tick becomes
        // the background of its tick image.
        when (dsik) {
            1 -> {
                a.setBackgroundResource(img)
                a.findViewById<ImageView>(R.id.tick).setBackgroundResource(tick)
            }
            2 -> {
                b.setBackgroundResource(img)
                b.findViewById<ImageView>(R.id.tick).setBackgroundResource(tick)
            }
            3 -> {
                c.setBackgroundResource(img)
                c.findViewById<ImageView>(R.id.tick).setBackgroundResource(tick)
            }
            4 -> {
                d.setBackgroundResource(img)
                d.findViewById<ImageView>(R.id.tick).setBackgroundResource(tick)
            }
        }
    }

    //endregion

}
