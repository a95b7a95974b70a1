/*
 * Manages the comment input box and reports to the hosting context, which must implement
 * ABC_CommentDo_Listiner or the casts throw. The first click or focus change calls buyut(true)
 * once, guarded by kontrol. send hands the typed text and bro to the host. Bro switches the box to
 * reply mode with a target hint. clear and kontrol_false undo that state to different degrees.
 * onCreateView must run before any other method, since views is lateinit.
 */
package com.dravora.dravora.Fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.dravora.dravora.Interface.ABC_CommentDo_Listiner
import com.dravora.dravora.R

class Comment_Do : Fragment() {

    /**
     * "0" is what send passes until Bro sets a value; clear resets it after a comment is sent,
     * kontrol_false does not.
     */
    private var bro = "0"
    private lateinit var r: ABC_CommentDo_Listiner
    private lateinit var views: View
    private var kontrol = false


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        views = inflater.inflate(R.layout.abc_comment_do, container, false)
        // A click and a focus change, whether gained or lost, both go through calistir.
        views.findViewById<EditText>(R.id.editText).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                calistir()
            }
        })
        views.findViewById<EditText>(R.id.editText).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(p0: View?, p1: Boolean) {
                calistir()
            }
        })
        Log.e("bas", "burda yaratıldı")
        return views
    }

    private fun calistir() {
        r = context!! as ABC_CommentDo_Listiner
        // kontrol makes buyut fire only once until kontrol_false clears it.
        if (!kontrol) {
            kontrol = true
            r.buyut(true)
        }
    }

    fun send() {
        r = context!! as ABC_CommentDo_Listiner
        var x = views.findViewById<EditText>(R.id.editText)
        r.send(x.text.toString(), bro)
    }

    /**
     * Only the hint and bro are reset here. kontrol and the typed text are left as they are.
     */
    fun clear() {
        var x = views.findViewById<EditText>(R.id.editText)
        x.setHint("")
        bro = "0"
    }

    fun Bro(bro: String, _target: String,p:Int) {
        var x = views.findViewById<EditText>(R.id.editText)
        x.setHint(getString(R.string.comment_target)+ _target)
        // Setting kontrol here means a later tap will not call buyut.
        kontrol = true
        this.bro = bro
    }
/**
 * Unlike clear, this also clears kontrol and restores the default hint, so the next tap calls
 * buyut again.
 */
fun kontrol_false(){
    kontrol = false
    bro = "0"
    var x = views.findViewById<EditText>(R.id.editText)
    x.setHint(getString(R.string.comment_do))
}
}
