/*
 * Works only from the extras that the notification's intent carries. NOTI_ID is cancelled only
 * when NOTI is true. The open report always goes through DeleteReceiver.action with active 1 and
 * the server id from NOTI_SISTEM_ID. YER picks the target: "blog" records the link in News_DB and
 * opens the post, "dis_link" opens the link as a view intent, and any other value, a missing one
 * included, opens the main screen.
 */
package com.dravora.dravora.Notification.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.support.v4.app.NotificationManagerCompat
import com.dravora.dravora.ABC_NEWS_IC
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.News_DB
import com.dravora.dravora.Dravora
import com.dravora.dravora.Model.General

/**
 * The tap on a notification that Notify posted: closes it when asked, tells the server it was
 * opened, and opens its target.
 */
class Notificationreceiver_2 : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.getBooleanExtra(Constants.NOTI, false)) {
            NotificationManagerCompat.from(context).cancel(intent.getIntExtra(Constants.NOTI_ID, 0))
        }
        DeleteReceiver.action(context, intent.getIntExtra(Constants.NOTI_SISTEM_ID, 0), 1)
        when (intent.getStringExtra(Constants.YER)) {
            "blog" -> {
                // A missing link becomes "", so News_DB and the post's extra still get a non-null
                // string.
                val link = intent.getStringExtra(Constants._LINK) ?: ""
                News_DB(context).SINGLE_ADD_RECORDS(link)
                // FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an
                // activity.
                context.startActivity(Intent(context, ABC_NEWS_IC::class.java)
                        .putExtra(Constants.NOTI, true)
                        .putExtra(Constants._ID, intent.getIntExtra(Constants._ID, 0))
                        .putExtra(Constants._LINK, link)
                        .putExtra(Constants._ICON, intent.getStringExtra(Constants._ICON))
                        .putExtra(Constants._NAME, intent.getStringExtra(Constants._NAME))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
            "dis_link" -> General.goto_(context, intent.getStringExtra(Constants._LINK) ?: "")
            else -> context.startActivity(Intent(context, Dravora::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
    }
}
