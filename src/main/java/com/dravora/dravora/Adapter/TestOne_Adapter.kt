/*
 * Builds one pager page per entry in ABC_TEST.list. Each page shows the entry's HTML-formatted
 * text and, when the entry has an icon, an image loaded with Picasso. It also adds an
 * Answer_Adapter view whose clicks go, tagged with the page's position, to a single Test_Click
 * shared by all pages.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.squareup.picasso.Picasso
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Interface.ABC_Question_Listener
import com.dravora.dravora.R

class TestOne_Adapter(val context: Context) : PagerAdapter() {


    /**
     * One instance serves every page, so clicks from all pages reach the same object.
     */
    private var test_click: Test_Click

    private var inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    init {
        test_click = Test_Click(context)
    }

    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        // The key returned by instantiateItem is the page's root view, so equality with the view
        // identifies the page.
        return view == `object`
    }

    override fun getCount(): Int {
        return ABC_TEST.list.size
    }


    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val result = inflater.inflate(R.layout.abc_avs,
                container, false)
        val soru = result.findViewById<TextView>(R.id.soru)
        soru.text = Html.fromHtml(ABC_TEST.list[position]._NAME)

        // The image view stays hidden unless the icon is non-empty; its URL is
        // Constants.URL_IMAGES followed by the icon.
        if (ABC_TEST.list[position]._ICON.isNotEmpty()) {

            result.findViewById<ImageView>(R.id.sorures).visibility = View.VISIBLE
            Picasso.with(context).load(Constants.URL_IMAGES + ABC_TEST.list[position]._ICON)
                    .into(result.findViewById<ImageView>(R.id.sorures))
        }

        val answerAdapter = Answer_Adapter(context, position)
        // The listener captures this page's position; for example, answer 2 on page 4 calls
        // MyonClick(2, 4, answerAdapter).
        answerAdapter.setListener(object : ABC_Question_Listener {
            override fun onItemClick(yer: Int) {
                test_click.MyonClick(yer, position, answerAdapter)
            }
        })

        result.findViewById<LinearLayout>(R.id.view).addView(answerAdapter.createView())

        // Both calls run after the answer view is attached, and each gets this page's position.
        test_click.kontrolet(position, answerAdapter)
        test_click.Empty(position, result.findViewById<TextView>(R.id.empty))


        // The page must be added here because destroyItem removes this same view.
        container.addView(result)
        return result
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }
}
