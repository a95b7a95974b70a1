/*
 * Opens a stored PDF chosen by the _ID extra, starts the viewer at the page saved for that id in
 * Book_DB, and writes the current page back when the screen is left. onCreate reads the theme
 * preference, asks the database for the saved page and passes it to the viewer as its start page.
 * From then on, onPageChanged keeps pageNumber current, and onPause and onBackPressed store it
 * under the same id. onResume sends a broadcast to DefaultReceiver and onPause sends one to
 * CloseBoardcast, so the two always come in pairs as the screen is shown and left.
 */
package com.dravora.dravora

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v7.app.AppCompatActivity
import android.view.WindowManager

import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.google.android.gms.ads.AdRequest
import com.dravora.dravora.Database.Book_DB
import com.dravora.dravora.Database.Constants.KEY_THEME
import com.dravora.dravora.Database.Constants.Keep_Screen_On
import com.dravora.dravora.Database.Constants.PATH
import com.dravora.dravora.Database.Constants.THEME_DARK
import com.dravora.dravora.Database.Constants.THEME_LIGHT
import com.dravora.dravora.Database.Constants._ID
import com.dravora.dravora.Notification.Receiver.CloseBoardcast
import com.dravora.dravora.Notification.Receiver.DefaultReceiver

import kotlinx.android.synthetic.main.abc_exs.*

import java.io.File

class ABC_Book : AppCompatActivity(), OnPageChangeListener {
    private lateinit var Shared: SharedPreferences
    private lateinit var db: Book_DB
    private var pageNumber = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Shared = PreferenceManager.getDefaultSharedPreferences(this)
        // setTheme has to run before setContentView below, or the layout is inflated with the
        // default style; a missing key counts as THEME_LIGHT.
        if (Shared.getString(KEY_THEME, THEME_LIGHT) == THEME_DARK) {
            setTheme(R.style.DarkTheme)
        }
        setContentView(R.layout.abc_exs)
        db = Book_DB(this)
        // The _ID extra is required, and ASK_PAGE_NUMBER must return a value; a missing bundle or
        // a null page throws here through !!.
        pageNumber = db.ASK_PAGE_NUMBER(intent.extras!!.getInt(_ID))!!
        // The file name is PATH, then the id, then ".pdf", so id 7 opens PATH + "7.pdf".
        pdfView.fromFile(File(PATH + intent.extras!!.getInt(_ID) + ".pdf"))
                .defaultPage(pageNumber)
                .onPageChange(this)
                .scrollHandle(DefaultScrollHandle(this))
                .load()
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        // An unset preference counts as true, so the screen stays on by default.
        if (Shared.getBoolean(Keep_Screen_On, true)) {
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)

    }

    /**
     * Only the latest page is kept in memory. It reaches the database in onPause.
     */
    override fun onPageChanged(page: Int, pageCount: Int) {
        pageNumber = page
    }

    /**
     * The page is saved on back press, and in onPause however the screen is left.
     */
    override fun onBackPressed() {
        db.UPDATE_PAGE_NUMER(intent.extras!!.getInt(_ID), pageNumber)

        super.onBackPressed()
    }

    override fun onResume() {
        super.onResume()
        val launch = Intent(this, DefaultReceiver::class.java)
        sendBroadcast(launch)
    }

    override fun onPause() {
        super.onPause()
        // Saving on every pause keeps the page even when the activity is later destroyed without a
        // back press.
        db.UPDATE_PAGE_NUMER(intent.extras!!.getInt(_ID), pageNumber)
        val i = Intent(this, CloseBoardcast::class.java)
        sendBroadcast(i)
    }
}
