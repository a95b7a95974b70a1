/*
 * Shows the given fast items in a vertical RecyclerView from the `testsirala` layout, using
 * `Fast_Adapter`. The list comes in through the constructor and is handed to the adapter as is,
 * with no click handling here.
 */
package com.dravora.dravora.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravora.dravora.Adapter.Fast_Adapter
import com.dravora.dravora.Model.ABC_FastItem
import com.dravora.dravora.R

import kotlinx.android.synthetic.main.testsirala.view.*

class Category_Fast(val list: List<ABC_FastItem>) : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.testsirala, container, false)
        val mLayoutManager = LinearLayoutManager(getContext())
        view.recyclerView.layoutManager = mLayoutManager


        view.recyclerView.adapter = Fast_Adapter(list)

        return view
    }
}
