/*
 * Loads and posts comments for the item whose id arrives in the launching intent's extras, using
 * Retrofit calls through ApiClient. After the first load, the result list is handed to a
 * Comment_Ic fragment, and a Comment_Do input fragment is placed in R.id.Do_Add. The input area
 * collapses to a 150 px strip at the bottom or expands to fill the space below the toolbar;
 * kontrol tracks which state it is in. A posted comment is added to the same list the Comment_Ic
 * fragment received, its id is stored in Comment_DB, and the input collapses again. buyut and
 * kucult read the options menu, so they must run only after onCreateOptionsMenu has stored it.
 */
package com.dravora.dravora

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Comment_DB
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Fragment.Comment_Do
import com.dravora.dravora.Fragment.Comment_Ic
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_CommentDo_Listiner
import com.dravora.dravora.Interface.ABC_answer_listiner
import com.dravora.dravora.Model.ABC_Comment_Models
import com.dravora.dravora.Model.General
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ABC_Comment : AppCompatActivity(), ABC_CommentDo_Listiner, ABC_answer_listiner {
    private lateinit var Shared: SharedPreferences
    private lateinit var selectedScreen: Comment_Ic
    private lateinit var menu: Menu
    private lateinit var frameLayout: FrameLayout
    /**
     * True while the input area is expanded; onBackPressed and buyut read it.
     */
    private var kontrol: Boolean = false
    private var _id: Int = 0
    /**
     * Replaced by the loaded response body, then passed to Comment_Ic; gonder later inserts into
     * this same object.
     */
    private var list = ArrayList<ABC_Comment_Models>()
    private val list2 = ArrayList<ABC_Comment_Models>()
    /**
     * Loading dialog from General.dialog; its message is replaced on a load error, and call()
     * dismisses it.
     */
    private lateinit var dialog: AlertDialog
    private lateinit var Do: Comment_Do
    /**
     * Layout used when expanded; buyut adds the BELOW toolbar rule to it.
     */
    private val params = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT
    )
    /**
     * Layout used when collapsed: full width, 150 px high, aligned to the parent bottom by kucult.
     */
    private val params2 = RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.MATCH_PARENT,
        150
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Shared = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        if(Shared.getString(Constants.KEY_THEME, Constants.THEME_LIGHT) == Constants.THEME_DARK) {
            setTheme(R.style.DarkTheme)
        }
        setContentView(R.layout.abc_comment)
        // Requires extras carrying Constants._ID; without extras the !! throws.
        _id = intent.extras!!.getInt(Constants._ID)
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.comment)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        dialog = General.dialog(this)
        // The Retrofit callbacks run after onCreate returns, so frameLayout is assigned below
        // before call() or buyut can use it.
        network(0)
        frameLayout = findViewById<FrameLayout>(R.id.xy)
    }

    private fun network(_devam: Int) {
        try {
            val service = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
            service.getSelectedCOMMENT(getString(R.string.c), "" + _id, _devam).enqueue(object :
                Callback<List<ABC_Comment_Models>> {
                override fun onResponse(
                    call: Call<List<ABC_Comment_Models>>,
                    response: Response<List<ABC_Comment_Models>>
                ) {
                    if (response.isSuccessful) {
                        // Only the first element's error flag is checked; an empty body is
                        // taken as no comments.
                        if (response.body()!!.firstOrNull()?._ERROR == false) {
                            findViewById<TextView>(R.id.text_1).visibility = View.GONE
                            // Replaces list with the response body; the cast requires the body to
                            // be an ArrayList.
                            list = response.body() as ArrayList<ABC_Comment_Models>
                            this@ABC_Comment.call()
                            return
                        }
                    }
                    // An unsuccessful response, or an error flag on the first element, still shows
                    // both fragments, with list left as it was (empty on the first load).
                    this@ABC_Comment.call()
                }

                override fun onFailure(call: Call<List<ABC_Comment_Models>>, t: Throwable) {
                    // On failure the loading dialog stays open with the generic error text; the
                    // finally block has already made it cancelable.
                    dialog()
                    General.err(
                        this@ABC_Comment,
                        getString(R.string.c),
                        t.message.toString(),
                        "2"
                    )
                }
            })

        } catch (e: Exception) {
            dialog()
            // The last argument tags the failure: "2" for a network failure in the callback, "3"
            // for an exception while building or enqueueing the call.
            General.err(
                this,
                getString(R.string.c),
                e.message.toString(),
                "3"
            )
        } finally {
            // Runs as soon as enqueue returns, before any response, so the loading dialog can be
            // cancelled while the request is pending.
            dialog.setCancelable(true)
        }
    }

    private fun dialog() {
        dialog.findViewById<TextView>(R.id.message)!!.text = General.genel_err(this)
    }

    private fun call() {
        // Rebuilds the list fragment from the current list, then installs a fresh input fragment.
        selectedScreen = Comment_Ic(list)
        Fragment_Show()
        Comment_Upload()
        dialog.dismiss()
    }

    private fun Fragment_Show() {
        supportFragmentManager.beginTransaction()
            .replace(R.id.Comment_Screen, selectedScreen).commit()
    }

    private fun Comment_Upload() {
        Do = Comment_Do()
        supportFragmentManager.beginTransaction()
            .replace(R.id.Do_Add, Do).commit()
    }


    override fun send(text: String, bro: String) {
        // An empty text only shows a toast; nothing is sent.
        if (text == "") {
            General.t(getString(R.string.Empty_Comment), this@ABC_Comment)
        } else {
            // A missing user name, or one equal to the ziyaretci string, counts as a guest, so the
            // name dialog opens first with kont true and sends after the name is saved.
            if (Shared.getString(
                    Constants.KEY_USER_NAME,
                    getString(R.string.ziyaretci)
                ) == getString(R.string.ziyaretci)
            ) {
                dialog(text, bro, true)
            } else {
                gonder(text, bro)
            }
        }
    }


    /**
     * With kont true the dialog saves the name and then sends text and bro. With kont false it
     * only renames, showing the current name as the hint and confirming with a toast.
     */
    private fun dialog(text: String, bro: String, kont: Boolean) {
        val context: Context = this
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.dialog_edit, null)
        if (!kont) {
            val edit_name = view.findViewById<EditText>(R.id.edit_name)
            edit_name.hint =
                Shared.getString(
                    Constants.KEY_USER_NAME,
                    getString(R.string.ziyaretci)
                )
        }
        val alertDialog =
            AlertDialog.Builder(ContextThemeWrapper(context, R.style.AlertDialogCustom))
        alertDialog.setView(view)
        alertDialog.setTitle(getString(R.string.dialog_name_update))
        alertDialog.setPositiveButton(R.string.dialog_send) { dialog, which ->
            val editor = Shared.edit()
            val edit_name = view.findViewById<EditText>(R.id.edit_name)
            // An empty field keeps the stored name, so gonder then posts with whatever name is
            // already stored, possibly the ziyaretci default.
            if (edit_name.text.toString().length > 0) {
                editor.putString(
                    Constants.KEY_USER_NAME,
                    edit_name.text.toString()
                )
                // The editor is committed before gonder reads KEY_USER_NAME, so the post carries
                // the name just entered.
                editor.commit()
            }
            if (kont) {
                gonder(text, bro)
            } else {
                General.t(
                    "İsminiz " + edit_name.text.toString() + " olarak değiştiirlmiştir",
                    this@ABC_Comment
                )
            }
        }
        alertDialog.setNegativeButton(R.string.dialog_button_cancel) { dialog, which -> }
        alertDialog.setCancelable(true)
        val dialog = alertDialog.create()
        dialog.setCanceledOnTouchOutside(true)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.show()
    }

    /**
     * Expanding fills the area below the toolbar and shows send. Edit appears only when the stored
     * name differs from the sallaxqwe string, which is also the default used here when no name is
     * stored.
     */
    override fun buyut(b: Boolean) {
        kontrol = b
        if (kontrol) {
            params.addRule(RelativeLayout.BELOW, R.id.toolbar)
            frameLayout.layoutParams = params
            menu.findItem(R.id.send).isVisible = true
            if (Shared.getString(
                    Constants.KEY_USER_NAME,
                    getString(R.string.sallaxqwe)
                ) !=
                getString(R.string.sallaxqwe)
            ) {
                menu.findItem(R.id.edit).isVisible = true
            }
        }
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        this.menu = menu
        menuInflater.inflate(R.menu.abc_send, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.edit -> dialog("", "", false)
            // The toolbar send action is passed to the input fragment rather than calling send
            // directly.
            R.id.send -> Do.send()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // Back while the input is expanded only collapses it; a second back leaves the activity.
        if (kontrol) {
            kucult()
        } else {
            kontrol = false
            super.onBackPressed()
        }
    }

    /**
     * Collapses the input: pins it to the bottom, hides both menu items, clears kontrol and tells
     * the input fragment to reset its own state.
     */
    private fun kucult() {
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        frameLayout.layoutParams = params2
        menu.findItem(R.id.send).isVisible = false
        menu.findItem(R.id.edit).isVisible = false
        kontrol = false
        Do.kontrol_false()
    }

    /**
     * bro "0" posts a top-level comment; any other value is the id of the comment being replied
     * to. Only the first element of the response body is used.
     */
    private fun gonder(text: String, bro: String) {
        try {
            val service = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
            service.getSelectedCOMMENTADD(
                getString(R.string.c_a),
                _id,
                Shared.getString(
                    Constants.KEY_USER_NAME,
                    getString(
                        R.string.ziyaretci
                    )
                )!!,
                text,
                bro
            )
                .enqueue(object : Callback<List<ABC_Comment_Models>> {
                    override fun onResponse(
                        call: Call<List<ABC_Comment_Models>>,
                        response: Response<List<ABC_Comment_Models>>
                    ) {
                        if (response.isSuccessful) {
                            if (!response.body()!![0]._ERROR) {
                                // A top-level comment goes to the front of the list, and the list
                                // fragment is refreshed at once.
                                if (bro == "0") {
                                    list.add(0, response.body()!![0])
                                    selectedScreen.up()
                                } else {
                                    // A reply goes directly after its parent, one indent deeper.
                                    // For example, with ids [5, 7, 9], where 7 has _SPACE 1,
                                    // replying to "7" gives [5, 7, new, 9], and the new entry gets
                                    // _SPACE 2. The loop bound last is the size before the insert.
                                    var i = 0
                                    val last = list.size - 1
                                    while (i <= last) {
                                        if (list[i].id == bro) {
                                            list.add(i + 1, response.body()!![0])
                                            list[i + 1]._SPACE = list[i]._SPACE + 1
                                        }
                                        if (i == last) {
                                            break
                                        }
                                        i++
                                    }
                                }
                                ok()
                                val comment_db = Comment_DB(this@ABC_Comment)
                                // Records the new comment's id with the flag true in the local
                                // Comment_DB.
                                comment_db.Add_Record(response.body()!![0].id, true)
                                findViewById<TextView>(R.id.text_1).visibility = View.GONE
                                General.t(getString(R.string.OK_SEND), this@ABC_Comment)
                                return
                            }
                        }
                        // Both an unsuccessful response and an error flag reach here, logged with
                        // message "null" and code "1".
                        General.err(
                            this@ABC_Comment,
                            getString(R.string.c_a),
                            "null",
                            "1"
                        )
                        General.t(getString(R.string.ERR), this@ABC_Comment)
                    }

                    override fun onFailure(call: Call<List<ABC_Comment_Models>>, t: Throwable) {
                        General.err(
                            this@ABC_Comment,
                            getString(R.string.c_a),
                            t.message.toString(),
                            "2"
                        )
                        General.t(getString(R.string.ERR), this@ABC_Comment)
                    }
                })
        } catch (e: Exception) {
            General.err(
                this,
                getString(R.string.c_a),
                e.message.toString(),
                "3"
            )
            General.t(getString(R.string.ERR), this)
        }
    }

    /**
     * After a post, refreshes the list fragment, hides the keyboard, collapses the input and
     * clears the input fragment, in that order.
     */
    private fun ok() {
        selectedScreen.up()
        hiderKeyborad()
        kucult()
        Do.clear()
    }

    private fun hiderKeyborad() {
        val inputManager =
            getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputManager.hideSoftInputFromWindow(
            (if (currentFocus == null) View(this) else currentFocus).windowToken,
            0
        )
    }

    /**
     * Targets the reply at the comment in position p.
     */
    override fun yanitla(p: Int) {
        // Passes the target comment's id, name and position to the input fragment, then expands
        // the input so the reply can be typed.
        Do.Bro(list[p].id, list[p]._NAME, p)

        kontrol = true
        buyut(true)
    }
}
