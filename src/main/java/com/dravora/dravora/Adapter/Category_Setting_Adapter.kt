/*
 * Builds one checkbox row per category for a list widget and keeps each item's _U_OK in step with
 * what the user ticks. A box starts checked only when _U_OK is 1. Each click reports the position
 * and new checked state to the listener given through setListener.
 */
package com.dravora.dravora.Adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox

import com.dravora.dravora.Interface.ABC_Position_Listiner
import com.dravora.dravora.Model.ABC_CategoryItem
import com.dravora.dravora.R

class Category_Setting_Adapter(val context: Context, var list: List<ABC_CategoryItem>) : BaseAdapter() {
    private lateinit var r: ABC_Position_Listiner
     /**
      * A new row is inflated on every call and convertView is not reused, so each row starts from
      * the layout's default state and depends only on _U_OK.
      */
     override  fun  getView(position: Int, convertView: View?, parent: ViewGroup?): View = LayoutInflater.from(context).inflate(R.layout.abc_checked_item,null).apply {
            findViewById<CheckBox>(R.id.sadad).setText(list[position]._NAME)
            if(list[position]._U_OK==1){
                findViewById<CheckBox>(R.id.sadad).isChecked=true
            }
        findViewById<CheckBox>(R.id.sadad).setOnClickListener {
            // The listener gets the box state after the click. U_OK is then flipped between 1 and
            // 0 so a later rebind shows the same state. setListener must be called first.
            r.position(position,findViewById<CheckBox>(R.id.sadad).isChecked)
            if (list[position]._U_OK==1){
                list[position]._U_OK = 0
            }else {
                list[position]._U_OK = 1
            }
        }
    }

    override fun getItem(position: Int): Any {
        return list[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are the positions themselves, so an item's id changes if the list is reordered.
        return position.toLong()
    }

    override  fun getCount(): Int {
        return list.size
    }
    fun setListener(r: ABC_Position_Listiner) {
        this.r = r
    }
}
