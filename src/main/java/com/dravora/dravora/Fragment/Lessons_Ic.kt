/*
 * Renders up to four lesson items from the list into four web views, each as HTML made of the
 * stylesheet link, the item's content and a closing body tag, and places a banner ad after each
 * lesson shown. Night mode adds a second stylesheet link to the prefix before any page is loaded.
 * Each lesson but the last gets the ad view that follows it, and the last one gets adView4 through
 * last_ads.
 */
package com.dravora.dravora.Fragment

import android.annotation.SuppressLint
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.google.android.gms.ads.AdRequest
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Model.ABC_Lessons_Item
import com.dravora.dravora.R
import kotlinx.android.synthetic.main.text.view.*

@SuppressLint("ValidFragment")
class Lessons_Ic(val list:List<ABC_Lessons_Item>,val Night_Mode:Boolean) : Fragment() {
    private lateinit var  views:View
    private lateinit var  Shared:SharedPreferences
   // Prefix put in front of every lesson's HTML; the night branch in onCreateView makes it longer.
   private var cssLink="<link rel='stylesheet' type='text/css' href='" + Constants.IMAGES + "upload/css/ders.css'>"
    private var nightCssLink="<link rel='stylesheet' type='text/css' href='" + Constants.IMAGES + "/upload/css/ders_gece.css'>"
    // Closing tag appended after each lesson's content.
    private val son="</body>"

    override fun onCreateView(inflater: LayoutInflater , container: ViewGroup?, savedInstanceState: Bundle?): View {
        views=inflater.inflate(R.layout.text, container, false)
        Shared=PreferenceManager.getDefaultSharedPreferences(context)

        // The night stylesheet link comes after the day one, so its rules win for equal selectors.
        // cssLink is a field, so each onCreateView call appends it again.
        if(Night_Mode) {
            cssLink=cssLink + nightCssLink
        }

        // An empty list gives the range 0..-1, so no page loads and no ad becomes visible.
        for(i in 0..list.size-1){
            // Only indices 0 to 3 have branches; items after the fourth are never shown.
            when(i){
                0->{
                    // Cache and form data are cleared before the load, so the view does not start
                    // from earlier cached content.
                    views.text1.clearCache(true)
                    views.text1.clearFormData()
                    views.text1.loadDataWithBaseURL("",cssLink+list.get(0)._CONTENT+son,"text/html","UTF-8","")
                    // With two items, index 0 shows adView1 and index 1 calls last_ads, so adView2
                    // and adView3 are left as the layout inflates them.
                    if(i==list.size-1){
                        last_ads()
                    }else{
                        views.adView1.visibility=View.VISIBLE
                        var adr3= AdRequest.Builder().build()
                        views.adView1.loadAd(adr3)}
                }
                1->{
                    views.text2.clearCache(true)
                    views.text2.clearFormData()
                    views.text2.loadDataWithBaseURL("",cssLink+list.get(1)._CONTENT+son,"text/html","UTF-8","")
                    if(i==list.size-1){
                        last_ads()
                    }else{
                        views.adView2.visibility=View.VISIBLE
                        var adr3= AdRequest.Builder().build()
                        views.adView2.loadAd(adr3)}
                }

                2->{
                    views.text3.clearCache(true)
                    views.text3.clearFormData()
                    views.text3.loadDataWithBaseURL("",cssLink+list.get(2)._CONTENT+son,"text/html","UTF-8","")
                    if(i==list.size-1){
                        last_ads()
                    }else{
                        views.adView3.visibility=View.VISIBLE
                        var adr3= AdRequest.Builder().build()
                        views.adView3.loadAd(adr3)}
                }
                3->{
                    views.text4.clearCache(true)
                    views.text4.clearFormData()
                    views.text4.loadDataWithBaseURL("",cssLink+list.get(3)._CONTENT+son,"text/html","UTF-8","")
                    // Index 3 is the highest handled, so the fourth lesson always ends with
                    // last_ads.
                    last_ads()
                }
            }
        }
        return views

    }
    // Shows and loads the ad placed after the last lesson
    private fun last_ads() {
        views.adView4.visibility = View.VISIBLE
        val adr3 = AdRequest.Builder().build()
        views.adView4.loadAd(adr3)
    }
}
