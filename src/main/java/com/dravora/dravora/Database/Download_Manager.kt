/*
 * Drives one book's download through Android's DownloadManager. indirme_seysi asks the user to
 * confirm the size, and startDownload enqueues the PDF into the public Downloads folder. The
 * onComplete receiver later checks the result and records it in Book_DB through UPDATE_SUCCES. The
 * progress bar and dimmed layout come on when the download starts and go off on success, failure
 * or cancel. A cancel comes either from the dialog in iptal_sor or from two taps on the system
 * notification, and every ending path calls birak to unregister the receivers that init
 * registered.
 */
package com.dravora.dravora.Database

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.dravora.dravora.Database.Constants.PATH
import com.dravora.dravora.Model.ABC_BOOK
import com.dravora.dravora.Model.General.t
import com.dravora.dravora.Notification.Notify
import com.dravora.dravora.R

import java.io.File

/**
 * Handles one book's download, registers its receivers on construction, lets them go when the
 * download ends or is called off, and needs a non-null context.
 */
class Download_Manager(private val context: Context?, private var _db: Book_DB, _ABC_BOOK: ABC_BOOK, progses: ProgressBar ,private val relative :RelativeLayout) {
    private val _ABC_BOOK = _ABC_BOOK
    /**
     * Starts as the book's ID and is replaced in startDownload by the ID that enqueue returns.
     * onComplete compares incoming broadcasts against it, and iptal and iptal_sor remove the
     * download by it.
     */
    private var lastDownload: Long = _ABC_BOOK._ID.toLong()
    private val progres :ProgressBar = progses

    /**
     * Resolved during construction, so a null context fails here with a NullPointerException
     * before init registers any receiver.
     */
    private var mgr: DownloadManager = this.context!!.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager

    fun indirme_seysi(context2: Activity) {

        val builder = AlertDialog.Builder(context2, R.style.MyAlertDialogStyle)
        builder.setTitle("Dosya Boyutu")
        // _SIZE is shown as a number of megabytes. Declining releases the receivers, since no
        // download will follow.
        builder.setMessage("${_ABC_BOOK._SIZE} MB indirmek istediğinize emin misiniz ?")
        builder.setNegativeButton("İPTAL") { _, _ ->
            birak()
        }
        builder.setPositiveButton("TAMAM") { _, _ ->
            startDownload()
        }
        builder.show()
    }

    private fun startDownload() {
        val uri = Uri.parse(_ABC_BOOK._LINK)
        indiriliyor()
        // The status goes to 2 before enqueueing. onComplete later writes 1 on success or 0 on
        // failure, and both cancel paths write 0.
        _db.UPDATE_SUCCES(_ABC_BOOK._ID,2)
        lastDownload = _ABC_BOOK._ID.toLong()
        // Wi-Fi and mobile networks are allowed but roaming is not. The file is named by the
        // book's ID, so ID 7 is saved as Downloads/dravora/7.pdf.
        lastDownload = mgr.enqueue(DownloadManager.Request(uri)
                .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI or DownloadManager.Request.NETWORK_MOBILE)
                .setAllowedOverRoaming(false)
                .setTitle(_ABC_BOOK._NAME)
                .setDescription("Açık öğretim lisesi için kitap - Dravora")
                .setVisibleInDownloadsUi(true)
                .setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS + "/dravora/","" + _ABC_BOOK._ID.toString() + ".pdf"))

    }

    private fun hata(){
        // Removes the file for this ID under PATH if one exists, so a failed download leaves no
        // PDF for it.
        val file = File(PATH + _ABC_BOOK._ID.toString() + ".pdf")
        if(file.exists()){
            file.delete()
        }
        indirilmiyor()
        t("indirilirken bir hata oluştu",context)
        _db.UPDATE_SUCCES(_ABC_BOOK._ID,0)
    }

    private fun indi(){
        indirilmiyor()
        _db.UPDATE_SUCCES(_ABC_BOOK._ID,1)
        Notify(context!!).kitap(_ABC_BOOK._ID,_ABC_BOOK._NAME,"Kitabı başarıyla indirildi")
    }

    fun iptal_sor(_ID:Int,_NAME:String) {
        val builder = AlertDialog.Builder(context!!)

        builder.setTitle(_NAME)
        builder.setMessage("Kitabının indirilmesini iptal etmek istediğinize emin misiniz ?")

        builder.setPositiveButton("Evet") { _, _ ->
            indirilmiyor()
            mgr.remove(lastDownload)
            _db.UPDATE_SUCCES(_ID,0)
            birak()
        }

        builder.setNegativeButton(R.string.dialog_button_cancel) { _, _ ->
        }
        val dialog = builder.create()
        dialog.show()
    }

    internal var onComplete: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(ctxt: Context, intent: Intent) {
            // This receiver gets completion broadcasts for every download; only this book's own
            // download is handled, and nothing happens when the query returns no row.
            if (intent.action == DownloadManager.ACTION_DOWNLOAD_COMPLETE && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == lastDownload) {
                val cursor = mgr.query(DownloadManager.Query().setFilterById(lastDownload))
                if (cursor.moveToFirst()) {
                    // Any status other than STATUS_SUCCESSFUL counts as an error and goes to hata.
                    if (DownloadManager.STATUS_SUCCESSFUL == cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                        indi()
                    } else {
                        hata()
                    }
                    // Receivers are released only when the query found a row; if the cursor is
                    // empty they stay registered.
                    birak()
                }
                cursor.close()
            }
        }
    }

    private fun indiriliyor(){
        try {
            progres.visibility = View.VISIBLE
            relative.alpha = 0.4F
        }catch (e:Exception){

        }
    }

    private fun indirilmiyor(){
        try {
            progres.visibility = View.GONE
            relative.alpha = 1.0F
        }catch (e:Exception){

        }
    }
    // remaining notification taps before the download is cancelled
    private var sayi = 2
    internal var onNotificationClick: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // sayi starts at 2, so the first tap lowers it to 1 and shows a toast asking for one
            // more tap. The second tap sees 1 and cancels. The counter is never reset.
            if(sayi == 1) {
                iptal(context as Activity)
            }else{
                sayi -= 1
                t("İptal etmek için ${sayi} kere daha basınız.",context)
            }
        }
    }

    /**
     * Sits after onComplete and onNotificationClick because Kotlin runs initializers in text
     * order, so both receivers are already assigned when they are registered here.
     */
    init {
        context!!.registerReceiver(onComplete, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
        context.registerReceiver(onNotificationClick, IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED))
    }

    fun iptal(context2: Activity) {
        mgr.remove(lastDownload)
        _db.UPDATE_SUCCES(_ABC_BOOK._ID,0)
        indirilmiyor()
        t("indirme iptal edildi.",context2)
        birak()
    }

    private var kayitli = true

    /** Once this book's download is over, its receivers are let go (once). */
    private fun birak() {
        // Several paths can reach this method, and unregistering a receiver that is no longer
        // registered throws IllegalArgumentException, which the flag prevents.
        if (kayitli) {
            kayitli = false
            context!!.unregisterReceiver(onComplete)
            context.unregisterReceiver(onNotificationClick)
        }
    }
}
