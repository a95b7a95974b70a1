/*
 * Shows lessons in a RecyclerView, keeping either the test-enabled or the unit-enabled items
 * depending on how the fragment was constructed. Row clicks are passed on to the listener given to
 * setRewardedListener. A long press asks for confirmation, then deletes every stored answer for
 * that lesson's link, shows a snackbar and reports through updateCallback. setABC_UPDATE must be
 * called before any deletion is confirmed, because the field is lateinit. The no-argument
 * constructor leaves the list empty and unite false.
 */
package com.dravora.dravora.Fragment

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.dravora.dravora.Adapter.Category_Adapter
import com.dravora.dravora.Database.Answers_DB
import com.dravora.dravora.Interface.ABC_REVARDED
import com.dravora.dravora.Interface.ABC_Rc_Long_Listener
import com.dravora.dravora.Interface.ABC_Update
import com.dravora.dravora.Model.ABC_LessonsItem
import com.dravora.dravora.R

import kotlinx.android.synthetic.main.testsiralacard.view.*

class CategoryIc_Test() : Fragment() {

    private lateinit var adapter: Category_Adapter
    private lateinit var updateCallback: ABC_Update
    // Filled only by the secondary constructor and handed to the adapter as the same instance, so
    // a row position indexes this list too.
    private var list = ArrayList<ABC_LessonsItem>()
    // True when the fragment was built with test false; passed on to the adapter.
    private var unite = false

    // An item with _T_OK 1 and _UNITE_OK 0 is kept only when test is true. An item with both flags
    // set to 1 is kept in either mode, and one with neither is always dropped.
    constructor(list: List<ABC_LessonsItem>, context: Context, test: Boolean = true) : this() {
        for (item in list) {
            if ((item._T_OK == 1) && test) {
                this.list.add(item)
            } else if ((item._UNITE_OK == 1) && !test) {
                this.list.add(item)
            }

        }
        this.unite = !test
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        val views = inflater.inflate(R.layout.testsiralacard, container, false)

        views.recyclerView.layoutManager = LinearLayoutManager(context)


        adapter = Category_Adapter(views, context!!, list, unite)
        adapter.setRewardedListener(object : ABC_REVARDED {
            override fun onClick(p: Int, name: String, link: String, tip: Int) {
                itemClickListener.onClick(p, name, link, tip)
            }
        })

        views.recyclerView.adapter = adapter
        views.recyclerView.itemAnimator = DefaultItemAnimator()

        adapter.setListener(object : ABC_Rc_Long_Listener {
            override fun onLongClick(p: Int) {
                DELETE_QUESTIONS(p)
            }
        })

        return views
    }

    // p is the adapter position of the long-pressed row, used directly as an index into list.
    private fun DELETE_QUESTIONS(p: Int) {
        val builder = AlertDialog.Builder(context!!, R.style.MyAlertDialogStyle)
        builder.setTitle(list[p]._NAME + " - " + context!!.getString(R.string.Clear_Test_All_Questions))
        builder.setPositiveButton(R.string.dialog_button_yes) { _, _ ->
            Answers_DB(context!!).DELETE_QUESTIONS_ALL(list[p]._LINK)
            // The snackbar text colour is forced to white.
            Snackbar.make(view!!, context!!.getString(R.string.Clear_OK), Snackbar.LENGTH_LONG).apply { view.findViewById<TextView>(android.support.design.R.id.snackbar_text).setTextColor(Color.WHITE) }.show()
            updateCallback.onUpdate(true)
        }
        // Cancel only closes the dialog; nothing is deleted and no update is sent.
        builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
        }
        val alert = builder.create()
        alert.show()
    }

    fun setABC_UPDATE(updateCallback: ABC_Update) {
        this.updateCallback = updateCallback
    }


    // setRewardedListener must be called before any row is clicked, or forwarding the click
    // throws.
    private lateinit var itemClickListener: ABC_REVARDED

    fun setRewardedListener(itemClickListener: ABC_REVARDED) {
        this.itemClickListener = itemClickListener
    }
}
