/*
 * Shows the same test as a scrolling ListView filled by TestTwo_Adapter. The list opens at
 * ABC_TEST.position, the index that Test_One's pager keeps up to date. A banner ad is requested
 * only when ABC_TEST.adds is true.
 */
package com.dravora.dravora.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Adapter.TestTwo_Adapter
import com.dravora.dravora.R

class Test_Two : Fragment(){

    private lateinit var adapter: TestTwo_Adapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view :View = inflater.inflate(R.layout.abc_test_two,container,false)
        adapter = TestTwo_Adapter(context!!)
        view.findViewById<ListView>(R.id.listview).adapter = adapter
        // An index past the end of the adapter is clamped by ListView, so a stale position does
        // not crash.
        view.findViewById<ListView>(R.id.listview).setSelection(ABC_TEST.position)

        // When adds is false no request is made, and the AdView stays empty.
        if (ABC_TEST.adds == true){

            val adRequest = AdRequest.Builder().build()

            view.findViewById<AdView>(R.id.adView).loadAd(adRequest)


        }
        return view
    }
}
