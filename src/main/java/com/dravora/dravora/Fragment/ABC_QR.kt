/*
 * Scans QR codes with the back camera, takes the four characters after "qrapp.example/" as a code,
 * asks the server about it and offers to open the matching test in ABC_TEST. The camera stops as
 * soon as a code is read. It starts again after a rejected code, an unsuccessful or failed
 * request, an exception or a cancelled dialog, and stays stopped when the test is opened. Known
 * items are looked up in Test_DB by _LINK; unknown ones are inserted first and deleted again on
 * cancel. onResume and onPause tie the camera to the fragment lifecycle.
 */
package com.dravora.dravora.Fragment

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.graphics.PointF
import android.os.Bundle
import android.os.Vibrator
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.Lessons_DB
import com.dravora.dravora.Database.Test_DB
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Interface.ABC_Update
import com.dravora.dravora.Model.ABC_TestItem
import com.dravora.dravora.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Receives decoded text through the read listener registered in onCreateView.
 */
class ABC_QR : Fragment(), QRCodeReaderView.OnQRCodeReadListener {

    lateinit var Vibrator: Vibrator
    /**
     * The inflated root, kept so that callbacks and lifecycle methods can find the scanner view
     * after onCreateView has run.
     */
    private lateinit var views: View
    /**
     * Set only through update; because it is lateinit, the dialog's positive button throws if
     * update was never called.
     */
    private lateinit var updateCallback: ABC_Update


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        views = inflater.inflate(R.layout.abc_qr, container, false)

        views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).setOnQRCodeReadListener(this);

        views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).setQRDecodingEnabled(true);//Qr deencode işlemine başlamak için true dönderiliyor.

        // Autofocus is retriggered every 2000 ms.
        views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).setAutofocusInterval(2000);
        views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).setTorchEnabled(true);
        views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).setBackCamera(); // Kamerayı arkadan açmak için

        Vibrator = activity!!.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator; // QR kodu başarıyla okunduğunda cihazı titretmek için

        return views
    }

    override fun onQRCodeRead(text: String, points: Array<PointF>) {

        views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).stopCamera();
        val code = if (text.contains("qrapp.example/")) text.substring(text.indexOf("qrapp.example/") + "qrapp.example/".length) else ""
        // Only a code of exactly four characters leads to a request; any other length restarts the
        // camera at once.
        if (code.length == 4) {
            try {
                val service = ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                val result = service.getQR("deneme2", "qr", code);
                // enqueue returns immediately and the callbacks run later, possibly after the
                // fragment has been detached.
                result.enqueue(object : Callback<ABC_TestItem?> {
                    override fun onResponse(call: Call<ABC_TestItem?>, response: Response<ABC_TestItem?>) {
                        // A scanner already closed has nothing to show the answer on.
                        if (!isAdded) return
                        if (response.isSuccessful) {
                            Vibrator.vibrate(200)
                            // Looks for a stored record with the same link as the server's item.
                            val clearData = Test_DB(context!!).RC_(response.body()!!._LINK)
                            // A non-zero _D_SAYISI on the stored record shows that record. Zero
                            // saves the server item and passes it with kont true, so that
                            // cancelling removes it again.
                            if (clearData._D_SAYISI != 0) {
                                if (clearData._NAME == "") {
                                    // An empty stored name is filled from Lessons_DB, using
                                    // _D_SAYISI as the lookup value.
                                    clearData._NAME = Lessons_DB(context!!).RC_Link(clearData._D_SAYISI)._NAME
                                }
                                alert(clearData)
                            } else {
                                Test_DB(context!!).QR_ADD(response.body()!!)
                                alert(response.body()!!, true)
                            }
                        } else {
                            // An unsuccessful response shows no dialog and gives no vibration;
                            // scanning simply resumes.
                            views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).startCamera();
                        }

                    }

                    override fun onFailure(call: Call<ABC_TestItem?>, t: Throwable) {
                        if (!isAdded) return
                        views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).startCamera();
                    }
                })
            } catch (e: Exception) {
                // Covers exceptions thrown while building or enqueuing the request, not errors in
                // the response.
                views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).startCamera();
            }

            // Runs right after enqueue, not after the answer arrives, so the calling thread pauses
            // 200 ms whatever the outcome.
            Thread.sleep(200)
        } else {
            views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).startCamera();
        }

    }

    /**
     * kont marks an item inserted by this scan. Cancelling, with the button or by dismissing the
     * dialog, deletes it so a declined scan leaves no row and scanning goes on. The positive button
     * leaves the camera stopped.
     */
    private fun alert(item: ABC_TestItem, kont: Boolean = false) {

        val builder = AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
        builder.setTitle(item._NAME + "\niçin yapmak istediğiniz işlemi seçiniz.")

        // Passes link, date id and name under the Constants keys, then reports through
        // updateCallback.
        builder.setPositiveButton(R.string.qr_test) { dialog, _ ->
            val intent = Intent(context, ABC_TEST::class.java)
            intent.putExtra(Constants._LINK, item._LINK)
            intent.putExtra(Constants.DATE_ID, item._TEST_DATE_ID)
            intent.putExtra(Constants._NAME, item._NAME)
            startActivity(intent)
            updateCallback.onUpdate(true)
            dialog.dismiss()
        }
        builder.setNegativeButton(R.string.dialog_button_cancel) { dialog, _ ->
            views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).startCamera();
            if (kont) {
                Test_DB(context!!).QR_DELETE(item)
            }
        }
        // Fires on back press or an outside touch. Button clicks dismiss rather than cancel the
        // dialog, so the delete runs at most once.
        builder.setOnCancelListener {
            views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).startCamera();
            if (kont) Test_DB(context!!).QR_DELETE(item)
        }
        val alert = builder.create()
        alert.show()

    }

    override fun onResume() {
        super.onResume()
        // Also restarts the camera when returning from ABC_TEST, which was left with the camera
        // stopped.
        views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).startCamera();
    }

    override fun onPause() {
        super.onPause()
        views.findViewById<QRCodeReaderView>(R.id.qrdecoderview).stopCamera();
    }

    fun update(updateCallback: ABC_Update) {
        this.updateCallback = updateCallback
    }
}
