/*
 * Shows the test as swipeable pages in a ViewPager backed by TestOne_Adapter, with a Prev_Next
 * fragment placed into R.id.devamlı, a finish button and a banner ad. onCreateView must run first,
 * because it fills the companion fields that the static viewListiner object reads. While the user
 * scrolls, the listener does one of two things depending on ABC_TEST.Prev_Next: it updates the
 * Prev_Next arrows and text, or it shows or hides the finish button. Each selected page is written
 * back to ABC_TEST.position, which Test_Two also reads.
 */
package com.dravora.dravora.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Adapter.TestOne_Adapter
import com.dravora.dravora.Interface.ABC_TestFinish_Listener_Two
import com.dravora.dravora.Interface.ABC_ViewPager_Listener
import com.dravora.dravora.R
import android.support.v4.view.ViewPager

class Test_One : Fragment(){

    private lateinit var Test_Listiner: ABC_TestFinish_Listener_Two
    private lateinit var views :View

    companion object {
        /**
         * Index of the last page, set to list size minus one: five items give 4, and an empty list
         * gives -1.
         */
        var size = 0
        /**
         * These live in the companion because viewListiner is an object with no link to a fragment
         * instance; reading them before onCreateView throws UninitializedPropertyAccessException.
         */
        lateinit var Finish_Button :ImageView
        lateinit var prev_next : Prev_Next
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        views = inflater.inflate(R.layout.abc_test_one,container,false)
        size = ABC_TEST.list.size -1;
        Finish_Button = views.findViewById(R.id.finish_button)
        adapters = TestOne_Adapter(context!!)
        views.findViewById<ViewPager>((R.id.viewPager)).adapter = adapters
        views.findViewById<ViewPager>((R.id.viewPager)).addOnPageChangeListener(viewListiner)
        // Must be built before Fragment_Show, which commits this instance into the container.
        prev_next = Prev_Next(ABC_TEST.list.size)
        Fragment_Show()

        // The panel only switches to visible here; the prev_next() method below can also hide it
        // again.
        if (ABC_TEST.Prev_Next == true){
            views.findViewById<FrameLayout>(R.id.xx).visibility = View.VISIBLE
        }

        if (ABC_TEST.FINISH == true)
            Finish_Button.visibility = View.VISIBLE
        Finish_Button.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                Test_Finish(true)
            }
        })

        Call()
        AddView()
        return views
    }

    private fun Fragment_Show(){
        (context as FragmentActivity).supportFragmentManager
                .beginTransaction()
                .replace(R.id.devamlı,prev_next)
                .commit()
    }
    private fun Test_Finish(short: Boolean){
        // The cast throws ClassCastException unless the hosting activity implements
        // ABC_TestFinish_Listener_Two.
        Test_Listiner = this.activity as ABC_TestFinish_Listener_Two

        Test_Listiner.finish_()

    }
    private lateinit var adapters: TestOne_Adapter

    private fun Call(){
        // Arrow callbacks are connected only in Prev_Next mode; position jumps the pager to the
        // page given and finish goes to the activity.
        if (ABC_TEST.Prev_Next == true) {
            prev_next.setListener(object: ABC_ViewPager_Listener {
                override fun position(p: Int) {
                    views.findViewById<ViewPager>(R.id.viewPager).currentItem = p
                }

                override fun finish(b: Boolean) {
                    Test_Finish(b)
                }
            })
        }
        // Page 0 is the pager's default, so only a later saved page needs restoring.
        if (ABC_TEST.position > 0){
            views.findViewById<ViewPager>(R.id.viewPager).currentItem = ABC_TEST.position
        }

    }

    private fun AddView(){

        val adRequest = AdRequest.Builder().build()
        views.findViewById<AdView>(R.id.adView).loadAd(adRequest)

    }

    object viewListiner: ViewPager.OnPageChangeListener{
        override fun onPageScrolled(p: Int, positionOffset: Float, positionOffsetPixels: Int) {
            if (ABC_TEST.Prev_Next == true){
                // The first page is checked before the last, so with a single page (size 0) the
                // first-page images are used.
                if (p == 0){
                    prev_next.Prev_Image_Change(R.drawable.yonsolgri)
                    prev_next.Next_Image_change(R.drawable.yon)
                }
                else if (p == size){
                    prev_next.Prev_Image_Change(R.drawable.yonsol)
                    prev_next.Next_Image_change(R.drawable.finish)

                }
                else if (p > 0) {
                    prev_next.Prev_Image_Change(R.drawable.yonsol)
                    prev_next.Next_Image_change(R.drawable.yon)
                }

                prev_next.Change_Text(p)
            }
            else{
                // Without Prev_Next, the finish button is shown on the last page or whenever
                // ABC_TEST.FINISH is set, and hidden otherwise.
                if (p == size) {
                    Finish_Button.visibility = View.VISIBLE
                }
                else if (ABC_TEST.FINISH == true ){
                    Finish_Button.visibility = View.VISIBLE
                }else
                    Finish_Button.visibility = View.GONE
            }

        }

        override fun onPageSelected(p: Int) {
           // Saving the page here lets Test_Two and later calls to Call() open at the same
           // question.
           ABC_TEST.position = p
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }

    /**
     * Shows or hides the panel to match the current Prev_Next flag.
     */
    fun prev_next(){
        // Uses views, so it works only after onCreateView has run.
        if (ABC_TEST.Prev_Next == true){
            views.findViewById<FrameLayout>(R.id.xx).visibility = View.VISIBLE
        }
        else
            views.findViewById<FrameLayout>(R.id.xx).visibility = View.GONE
    }

}
