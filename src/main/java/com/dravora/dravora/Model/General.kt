package com.dravora.dravora.Model

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.Uri
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dravora.dravora.ABC_TEST
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Dravora
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Helpers shared by the screens, the adapters and the receivers.
 */
object General {

    /**
     * The loading dialog. Its view holds the "message" text, which callers replace with genel_err
     * on failure; it is created at once so that text can be found before it is shown.
     */
    fun dialog(context: Context): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.abc_dialog, null)
        val dialog = AlertDialog.Builder(context).setView(view).setCancelable(false).create()
        dialog.create()
        return dialog
    }

    fun genel_err(context: Context): String = context.getString(R.string.genel_err)

    fun gerekli(context: Context) {
        t(context.getString(R.string.gerekli), context)
    }

    fun t(text: CharSequence, context: Context?) {
        if (context != null) Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
    }

    /**
     * Reports a failed call: yer is the failing request's code, code "1" a rejected reply, "2" a
     * network failure, "3" an exception. A failure of the report itself is ignored.
     */
    fun err(context: Context, yer: String, message: String, code: String) {
        try {
            ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                    .getERR(context.getString(R.string.err_code), yer, message, code)
                    .enqueue(object : Callback<List<ABC_Amazing_OK>> {
                        override fun onResponse(call: Call<List<ABC_Amazing_OK>>, response: Response<List<ABC_Amazing_OK>>) {}
                        override fun onFailure(call: Call<List<ABC_Amazing_OK>>, t: Throwable) {}
                    })
        } catch (e: Exception) {
        }
    }

    fun nC(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = manager.activeNetworkInfo
        return info != null && info.isConnected
    }

    fun goto_(context: Context, url: String) {
        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /**
     * Opens the profile in the Instagram app where it is installed, otherwise as a link.
     */
    fun instagram(context: Context, url: String) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).setPackage("com.instagram.android")
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            goto_(context, url)
        }
    }

    /**
     * Opens the main screen, for screens that a notification opened on their own.
     */
    fun intent(activity: Activity) {
        activity.startActivity(Intent(activity, Dravora::class.java))
    }

    /**
     * Asks to rate the app. Rating opens the store page and is not asked again; "later" moves the
     * threshold four hours past the use so far.
     */
    fun oyla(context: Context, totalTime: Long, shared: SharedPreferences) {
        AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle(R.string.oyla)
                .setMessage(R.string.oyla_text)
                .setPositiveButton(R.string.oyla) { _, _ ->
                    shared.edit().putBoolean(Constants._TOTAL_KONT, true).commit()
                    goto_(context, context.getString(R.string.aol))
                }
                .setNegativeButton(R.string.oyla_later) { _, _ ->
                    shared.edit().putLong(Constants._TOTAL_SABITI, totalTime + 14400000).commit()
                }
                .show()
    }

    /**
     * Right or wrong answer feedback, as the test menu's sound and vibration items allow.
     */
    fun Audio(right: Boolean) {
        if (ABC_TEST.SES_OK) (if (right) ABC_TEST.Yes else ABC_TEST.No).start()
        if (ABC_TEST.VIB_OK) ABC_TEST.Vibrator.vibrate(100)
    }

    fun _Snackbar(text: String, view: View?): Snackbar {
        val snackbar = Snackbar.make(view!!, text, Snackbar.LENGTH_LONG)
        snackbar.view.findViewById<TextView>(android.support.design.R.id.snackbar_text).setTextColor(Color.WHITE)
        return snackbar
    }
}
