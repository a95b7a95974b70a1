/*
 * Fetches a lesson set for the _LINK extra over Retrofit and shows it in a ViewPager, with one tab
 * per unit that has content and an optional summary tab. A progress dialog from General.dialog is
 * shown in onCreate and is dismissed only in call(), after a successful body without _ERROR. On
 * every error path the dialog's message text is replaced with General.genel_err and General.err
 * gets a code: "1" for an error flag or unsuccessful HTTP status, "2" for a transport failure, "3"
 * for an exception while building or enqueuing the call. setData must fill the tab lists and the
 * start index p before the adapter is created.
 */
package com.dravora.dravora

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager
import android.widget.TextView

import com.dravora.dravora.Adapter.Fragment_Adapter
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants.KEY_THEME
import com.dravora.dravora.Database.Constants.Keep_Screen_On
import com.dravora.dravora.Database.Constants.NOTI
import com.dravora.dravora.Database.Constants.THEME_DARK
import com.dravora.dravora.Database.Constants.THEME_LIGHT
import com.dravora.dravora.Database.Constants._LINK
import com.dravora.dravora.Database.Constants._UNITE_OK
import com.dravora.dravora.Database.Constants._U_OK
import com.dravora.dravora.Fragment.Category_Fast
import com.dravora.dravora.Fragment.Lessons_Ic
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Model.ABC_LESSONS_NEW
import com.dravora.dravora.Model.General
import com.dravora.dravora.Notification.Receiver.CloseBoardcast
import com.dravora.dravora.Notification.Receiver.DefaultReceiver

import kotlinx.android.synthetic.main.abc_lessons.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ABC_Lessons : AppCompatActivity() {
    private lateinit var Shared: SharedPreferences
    private lateinit var dialog: AlertDialog
    /**
     * fragmentListesi and tabBaslikListesi are parallel; every add to one is paired with an add to
     * the other so titles line up with pages.
     */
    private val fragmentListesi: MutableList<Fragment> = ArrayList()
    private val tabBaslikListesi: MutableList<String> = ArrayList()
    private var night_mode = false
    private var list = ABC_LESSONS_NEW()
    /**
     * Count of tabs added so far, used to work out the index of the tab just added.
     */
    var x = 0
    /**
     * Index of the tab shown first; it stays 0 unless the _U_OK or _UNITE_OK extra is present.
     */
    private var p = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Shared = PreferenceManager.getDefaultSharedPreferences(this)
        if (Shared.getString(KEY_THEME, THEME_LIGHT) == THEME_DARK) {
            setTheme(R.style.DarkTheme)
            night_mode = true
        }
        setContentView(R.layout.abc_lessons)
        dialog = General.dialog(this)
        dialog.show()
        network()
        if (Shared.getBoolean(Keep_Screen_On, true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    private fun network() {
        try {
            val retro = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
            val call = retro.getSelectedLessons(getString(R.string.x222), intent.extras!!.getString(_LINK)!!)
            call.enqueue(object : Callback<ABC_LESSONS_NEW?> {
                override fun onResponse(call: Call<ABC_LESSONS_NEW?>, response: Response<ABC_LESSONS_NEW?>) {
                    if (response.isSuccessful) {
                        // A successful HTTP status can still carry _ERROR true in the body, which
                        // is handled like a failed status.
                        if (!response.body()!!._ERROR) {
                            list = response.body()!!
                            call()
                        } else {
                            dialog()
                            General.err(this@ABC_Lessons, getString(R.string.x222), "null", "1")
                        }
                    } else {
                        dialog()
                        General.err(this@ABC_Lessons, getString(R.string.x222), "null", "1")
                    }
                }

                override fun onFailure(call: Call<ABC_LESSONS_NEW?>, t: Throwable) {
                    dialog()
                    General.err(this@ABC_Lessons, getString(R.string.x222), t.message.toString(), "2")
                }
            })
        } catch (e: Exception) {
            dialog()
            General.err(this, getString(R.string.x222), e.message.toString(), "3")
        } finally {
            // enqueue returns at once, so this runs before any response arrives and the dialog
            // becomes cancelable while the request is still pending.
            dialog.setCancelable(true)
        }
    }

    private fun dialog() {
        // Needs a view with id message in the dialog's layout; !! throws if none is found.
        val tv = dialog.findViewById<TextView>(R.id.message)!!
        tv.text = General.genel_err(this)
    }

    private fun call() {
        setData()
        val adapterViewPager = Fragment_Adapter(supportFragmentManager, fragmentListesi, tabBaslikListesi)
        viewPager.adapter = adapterViewPager
        tabs.setupWithViewPager(viewPager)
        // Set after setupWithViewPager so the tab strip follows the chosen page.
        viewPager.currentItem = p
        dialog.dismiss()

    }

    private fun setData() {
        // Units without _CONTENT are skipped and do not advance x, but titles use the unit index
        // i, so if unit 2 of 3 is empty the tabs read Unite1 and Unite3.
        if (list.A != null) {
            val j = list.A!!.size - 1
            if (j >= 0) for (i in 0..j) {
                if (list.A!![i]._CONTENT != null) {
                    fragmentListesi.add(Lessons_Ic(list.A!![i]._CONTENT!!, night_mode))
                    tabBaslikListesi.add(getString(R.string.Unite) + (i + 1))
                    x++
                    if (intent.hasExtra(_U_OK)) {
                        // x has already been incremented, so the tab just added is x - 1. With
                        // three unit tabs, p ends at the third, 2.
                        p = x - 1
                    }
                }
                if (i == j) {
                    break
                }
            }
        }
        if (list.B != null) {
            fragmentListesi.add(Category_Fast(list.B!!))
            tabBaslikListesi.add("Hızlı özet")
            x++
            if (intent.hasExtra(_UNITE_OK)) {
                // p is the summary tab, for example 3 when three unit tabs precede it.
                p = x - 1
            }
        }
    }


    override fun onBackPressed() {
        // When opened with the NOTI extra, General.intent runs before the normal back handling
        // finishes the screen.
        if (intent.hasExtra(NOTI)) {
            General.intent(this)
        }
        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        val launch = Intent(this, DefaultReceiver::class.java)
        sendBroadcast(launch)
    }

    override fun onPause() {
        super.onPause()
        val i = Intent(this, CloseBoardcast::class.java)
        sendBroadcast(i)
    }
}
