/*
 * Shows a page counter with previous and next buttons and reports each move to the listener given
 * by setListener, which must be set before any click. Change_Text stores the 1-based page number
 * and can only run after onCreateView has inflated the views.
 */
package com.dravora.dravora.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dravora.dravora.Interface.ABC_ViewPager_Listener
import com.dravora.dravora.R
import kotlinx.android.synthetic.main.abc_prev_next.view.*

class Prev_Next(var Q_count:Int) : Fragment() {
    private var position:Int=0
    private lateinit var views:View
    private lateinit var r:ABC_ViewPager_Listener
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?, savedInstanceState: Bundle?): View {
        views=inflater.inflate(R.layout.abc_prev_next, container, false)
        views.adet.text=Q_count.toString()
        views.next.setOnClickListener {
            // On the last page, next finishes; otherwise the 1-based position is the zero-based
            // index of the following page. For example, Change_Text(2) shows 3, and next asks for
            // index 3.
            if (position==Q_count) {
               r.finish(true)
            }else{
                r.position(position)
            }
        }
        views.prev.setOnClickListener {
            // position is 1-based, so position-2 is the zero-based index of the previous page
            r.position(position-2)
        }
        return views
    }
fun  Change_Text(p:Int){
    position=p+1
    views.yer.text=position.toString()
}
    fun  Prev_Image_Change(x:Int){
        views.prev.setImageResource(x)
    }
    fun  Next_Image_change(x:Int){
        views.next.setImageResource(x)
    }

    fun setListener(r:ABC_ViewPager_Listener) {
        this.r=r
    }
}
