package com.dravora.dravora.Notification.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Model.ABC_Notification
import com.dravora.dravora.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The dismissal of a notification that Notify posted, reported to the server by its id there.
 */
class DeleteReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        action(context, intent.getIntExtra(Constants.NOTI_SISTEM_ID, 0), 0)
    }

    companion object {
        /**
         * active is 1 for an opened notification, 0 for a dismissed one; a failed report is dropped.
         */
        fun action(context: Context, id: Int, active: Int) {
            try {
                ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                        .getNotificationaction(context.getString(R.string.noti_action), id, active)
                        .enqueue(object : Callback<List<ABC_Notification>> {
                            override fun onResponse(call: Call<List<ABC_Notification>>, response: Response<List<ABC_Notification>>) {}
                            override fun onFailure(call: Call<List<ABC_Notification>>, t: Throwable) {}
                        })
            } catch (e: Exception) {
            }
        }
    }
}
