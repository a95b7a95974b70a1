/*
 * Loads a banner ad into its layout and notes, through onAdLoaded, whether it has arrived.
 * loading() lets callers read that flag. Clicks on text2 or xxx call onUpdate(true) on the
 * listener given through setListener.
 */
package com.dravora.dravora.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.dravora.dravora.Interface.ABC_Update
import com.dravora.dravora.R
import kotlinx.android.synthetic.main.abc_test_finish_ads.view.*

class Test_Finish_Ads : Fragment() {

    // setListener() must be called before either click, or the lateinit access throws.
    private lateinit var r: ABC_Update
    private lateinit var views: View
    // Starts false, becomes true on the first successful load, and is never reset here.
    private var loading: Boolean = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        views = inflater.inflate(R.layout.abc_test_finish_ads, container, false)
        val adRequest = AdRequest
                .Builder()
                .build()
        views.adView.loadAd(adRequest)
        views.adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                loading = true

            }
        }
        views.text2.setOnClickListener {
            // Both text2 and xxx send the same onUpdate(true) call.
            r.onUpdate(true)

        }
        views.xxx.setOnClickListener {
            r.onUpdate(true)

        }
        return views
    }

    // True once any ad has loaded in this fragment instance.
    fun loading() : Boolean
    {
        return loading
    }

    fun setListener(r: ABC_Update)
    {
        this.r = r
    }
}
