/*
 * Shows a form with one text box and a send button, and sends the typed text to the server through
 * the getERR call. A blank text is refused with a toast and nothing is sent. On a successful reply
 * the user gets the oneri_ok toast and the host's ABC_Update gets onUpdate(true). A rejected reply
 * or a network failure only shows the ERR toast. update must have been called before a successful
 * reply arrives, because updateCallback is lateinit and is read at that point.
 */
package com.dravora.dravora.Fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_Update
import com.dravora.dravora.Model.ABC_Amazing_OK
import com.dravora.dravora.Model.General
import com.dravora.dravora.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The drawer's suggestion form. The text goes to the server under its own request code; the host
 * is told through update once it has arrived.
 */
@SuppressLint("ValidFragment")
class oneri(private val c: Context) : Fragment() {
    /**
     * Set only through update and read only on a successful reply.
     */
    private lateinit var updateCallback: ABC_Update

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val views = inflater.inflate(R.layout.abc_oneri, container, false)
        views.findViewById<Button>(R.id.oneri_send).setOnClickListener {
            val text = views.findViewById<EditText>(R.id.oneri_text).text.toString()
            // The text is trimmed only for this check, so "   " is refused with oneri_empty while
            // " a " is sent as typed, spaces included.
            if (text.trim() == "") {
                General.t(c.getString(R.string.oneri_empty), c)
            } else {
                send(text)
            }
        }
        return views
    }

    private fun send(text: String) {
        // This is the same getERR call that General.err uses, but with the oneri_code request
        // code, the text in the second field, and empty third and fourth fields.
        ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                .getERR(c.getString(R.string.oneri_code), text, "", "")
                .enqueue(object : Callback<List<ABC_Amazing_OK>> {
                    override fun onResponse(call: Call<List<ABC_Amazing_OK>>, response: Response<List<ABC_Amazing_OK>>) {
                        // isSuccessful means an HTTP code from 200 to 299; the list in the body is
                        // not read.
                        if (response.isSuccessful) {
                            General.t(c.getString(R.string.oneri_ok), c)
                            updateCallback.onUpdate(true)
                        } else {
                            General.t(c.getString(R.string.ERR), c)
                        }
                    }

                    // Covers failures that never produced a reply; the host is not told.
                    override fun onFailure(call: Call<List<ABC_Amazing_OK>>, t: Throwable) {
                        General.t(c.getString(R.string.ERR), c)
                    }
                })
    }

    fun update(updateCallback: ABC_Update) {
        this.updateCallback = updateCallback
    }
}
