/*
 * Receives broadcasts, presumably scheduled alarms, and uses the intent's YER extra to choose what
 * to do: cancel a notification, or show a blog, default or dis_link notification through Notify.
 * When the General.nC check fails, the same intent is registered again through the app's
 * AlarmManager wrapper to fire one hour later. All helpers read the context, intent and
 * preferences that onReceive stores in fields first.
 */
package com.dravora.dravora.Notification.Receiver

import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Model.General
import com.dravora.dravora.Notification.AlarmManager
import com.dravora.dravora.Notification.Badger.ShortcutBadger
import com.dravora.dravora.Notification.Notify

/**
 * The lateinit fields are only assigned in onReceive, so any helper called before it would throw
 * UninitializedPropertyAccessException.
 */
class Deneme : BroadcastReceiver() {
    private lateinit var context: Context
    private lateinit var intent: Intent
    private lateinit var Shared: SharedPreferences

    override fun onReceive(context: Context?, intent: Intent?) {
        // A null context or intent makes the non-null assertion throw NullPointerException.
        this.context = context!!
        this.intent = intent!!
        Shared = PreferenceManager.getDefaultSharedPreferences(this.context)
        // "cancel" runs even when the General.nC check fails; the other kinds need it to pass.
        if (General.nC(context) || intent.getStringExtra(Constants.YER) == "cancel") {
            // A missing or unknown YER value does nothing in this branch.
            when (intent.getStringExtra(Constants.YER)) {
                "blog" -> blog()
                "default" -> d_noti()
                "dis_link" -> dis_link()
                "cancel" -> cancel()
            }
        } else {
            val manager = AlarmManager(context)
            // An unknown kind falls back to request code 1 here, while yenile uses
            // _DEFAULT_REQUEST for it.
            val i =
                when (intent.getStringExtra(Constants.YER)) {
                    "blog" -> Constants._BLOG_REQUEST
                    "default" -> Constants._DEFAULT_REQUEST
                    "dis_link" -> Constants._ADS_REQUEST
                    else -> 1
                }
            // The alarm is cleared and then re-registered under the same request code and intent.
            // It fires again one hour (3600000 ms) from now.
            manager.delete(i, intent)
            manager.default_(i, intent, System.currentTimeMillis() + 3600000L)
        }

    }

    private fun cancel() {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The notification id comes from the NOTI_ID extra, or 1453 when that extra is absent.
        manager.cancel(intent.getIntExtra(Constants.NOTI_ID, 1453))
    }

    private fun dis_link() {
        // _DURUM defaults to true, so until it is stored as false this path always reschedules
        // instead of notifying.
        if (General.nC(context) && !Shared.getBoolean(Constants._DURUM,true)) {
            val notify = Notify(context)
            notify.NOTI_ID = Constants._ADS_REQUEST
            val SYSTEM_ID = intent.getIntExtra(Constants.NOTI_SISTEM_ID, 0)
            val name = intent.getStringExtra(Constants._NAME)
            val Info = intent.getStringExtra(Constants._INFO)
            val link = intent.getStringExtra(Constants._LINK)
            val icon = intent.getStringExtra(Constants._ICON)
            notify.dis_link(SYSTEM_ID, name, Info, link, icon)
        }else{
            // Unlike the else branch in onReceive, yenile registers the alarm without deleting the
            // old one first.
            yenile()
        }
    }
    private fun blog() {
        if (General.nC(context)) {
            val notify = Notify(context)
            notify.NOTI_ID = Constants._BLOG_REQUEST
            val SYSTEM_ID = intent.getIntExtra(Constants.NOTI_SISTEM_ID, 0)
            val BLOG_ID = intent.getIntExtra(Constants._ID, 0)
            val title = intent.getStringExtra(Constants._NAME)
            val info = intent.getStringExtra(Constants._INFO)
            val link = intent.getStringExtra(Constants._LINK)
            val icon = intent.getStringExtra(Constants._ICON)
            notify.blog(SYSTEM_ID, BLOG_ID, title, info, link, icon)
            // The badge count goes up for blog and default notifications, but not for dis_link.
            badge()
        } else {
            yenile()
        }
    }
    private fun d_noti() {
        if (General.nC(context)) {
            val notify = Notify(context)
            notify.NOTI_ID = Constants._DEFAULT_REQUEST
            val SYSTEM_ID = intent.getIntExtra(Constants.NOTI_SISTEM_ID, 0)
            val title = intent.getStringExtra(Constants._NAME)
            val message = intent.getStringExtra(Constants._INFO)
            notify.d_noti(SYSTEM_ID, title, message)
            badge()
        }else{
            yenile()
        }
    }

    private fun yenile() {
        val manager = AlarmManager(context)
        // Each kind is rescheduled under its own request code.
        val i = when (intent.getStringExtra(Constants.YER)) {
            "blog" -> Constants._BLOG_REQUEST
            "dis_link" -> Constants._ADS_REQUEST
            else -> Constants._DEFAULT_REQUEST
        }
        // The same intent is passed on, so the next alarm keeps every extra and is handled again
        // by onReceive.
        manager.default_(i, intent, System.currentTimeMillis() + 3600000)
    }
    private fun badge(){
        // commit() writes synchronously, so the read on the next line sees the new value. For
        // example, a stored 4 becomes 5 and the badge shows 5, and a missing key gives a first
        // count of 1.
        Shared.edit().putInt(Constants._BAGDER_,Shared.getInt(Constants._BAGDER_,0)+1).commit()
        ShortcutBadger().applyCount(context,Shared.getInt(Constants._BAGDER_,0))
    }
}
