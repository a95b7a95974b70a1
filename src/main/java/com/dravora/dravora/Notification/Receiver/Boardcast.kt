/*
 * Broadcast receiver that re-arms the repeating alarm and records when it did so. When General.nC
 * returns true, it fetches notifications from the server and schedules alarms for new ones. The
 * request sends db.ASK_ID() to getNotification2, and each returned item is passed to
 * Notification_DB.Add_Record. Items it accepts go to kaydet, which picks one of four scheduling
 * methods by _YER, but only if the first-run flag was already set before this broadcast. Every
 * scheduled intent targets Deneme and fires at _DATE seconds converted to milliseconds.
 */
package com.dravora.dravora.Notification.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.dravora.dravora.Database.ApiClient
import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.Notification_DB
import com.dravora.dravora.Interface.ABC_ApiInterface_Listener
import com.dravora.dravora.Model.ABC_Notification
import com.dravora.dravora.Model.General
import com.dravora.dravora.Notification.AlarmManager
import com.dravora.dravora.Notification.Notify
import com.dravora.dravora.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class Boardcast:BroadcastReceiver()
{
    lateinit var context: Context
    private lateinit var Shared:SharedPreferences

    override fun onReceive(context: Context?, p1: Intent?) {
        this.context=context!!
        this.Shared= PreferenceManager.getDefaultSharedPreferences(context)

        notification_bil()
    }

    /**
     * The alarm is re-armed and the time stored before the network fetch starts. DefaultReceiver
     * checks the same key to decide whether it must re-arm the alarm itself.
     */
    fun notification_bil()
    {
        AlarmManager(context).repeat()

        val editor=Shared.edit()
        editor.putLong("alaram_manager_repeat_time",System.currentTimeMillis())
        editor.commit()

        // When General.nC returns false nothing is fetched, and the first-run flag is left
        // unchanged.
        if(General.nC(context)) {
            val preferences = PreferenceManager.getDefaultSharedPreferences(context)
            // This is read once, before the asynchronous call, so the callback sees the value from
            // before this run. On the first run it is false, so fetched items are recorded but not
            // scheduled.
            val kayit = preferences.getBoolean("notifiaction_boardcast_first", false)
            val db=Notification_DB(context)

            try{
                val apiInterface= ApiClient.client.create(ABC_ApiInterface_Listener::class.java)
                val call=apiInterface.getNotification2(context.getString(R.string.nooo),db.ASK_ID().toString())
                call.enqueue(object:Callback<List<ABC_Notification>>{
                    override fun onResponse(call: Call<List<ABC_Notification>>, response:Response<List<ABC_Notification>>) {
                        if(response.isSuccessful) {
                            // Only the first item's _ERROR flag decides whether the whole list is
                            // processed.
                            if (!response.body()!![0]._ERROR) {
                                for(notification in response.body()!!)
                                {
                                    // An item is scheduled only when Add_Record returns true for
                                    // its _ID.
                                    if(db.Add_Record(notification._ID.toInt()))
                                    {
                                        if(kayit)
                                        {
                                            kaydet(notification)
                                        }
                                    }
                                }
                            }
                        }
                    }

                    override fun onFailure(call: Call<List<ABC_Notification>>, t: Throwable) {
                        // Request failures are reported through General.err tagged "2", and
                        // exceptions thrown while building or enqueuing the call are tagged "3".
                        General.err(context,context.getString(R.string.nooo),t.message.toString(),"2")
                    }

                })
            }catch (e:Exception){
                General.err(context,context.getString(R.string.nooo),e.message.toString(),"3")
            }

            // The flag is written right after enqueue, without waiting for the response, so the
            // next broadcast schedules new items.
            if(!kayit)
            {
                val editor=preferences.edit()
                editor.putBoolean("notifiaction_boardcast_first",true)
                editor.commit()
            }
        }
    }

    /**
     * Shows the notification at once under the fixed ID 1453, then schedules a Deneme intent
     * carrying "cancel" with that same ID at the item's _DATE.
     */
    private fun very_important(notification: ABC_Notification)
    {
        val ID=1453
        val notify=Notify(context)
        notify.NOTI_ID=ID
        notify.very_important(notification._TITLE,notification._INFO)
        val alarm=AlarmManager(context)
        val intent=Intent(context,Deneme::class.java)
        intent.putExtra(Constants.YER,"cancel")
        intent.putExtra(Constants.NOTI_ID,ID)
        // _DATE is in seconds and the alarm takes milliseconds, e.g. 60 becomes 60000.
        alarm.default_(ID,intent,notification._DATE.toLong()*1000)
    }

    /**
     * Schedules a link notification under request code Constants._ADS_REQUEST, with title, text,
     * link and image as extras.
     */
    private fun dis_link(notification: ABC_Notification)
    {
        val intent=Intent(context,Deneme::class.java)
        intent.putExtra(Constants.YER,"dis_link")
        intent.putExtra(Constants.NOTI_SISTEM_ID,notification._ID.toInt())
        intent.putExtra(Constants._NAME,notification._TITLE)
        intent.putExtra(Constants._INFO,notification._INFO)
        intent.putExtra(Constants._LINK,notification._LINK)
        intent.putExtra(Constants._ICON,notification._IMG)
        val alarm=AlarmManager(context)
        alarm.default_(Constants._ADS_REQUEST,intent,notification._DATE.toLong()*1000)
    }

    /**
     * Works like dis_link, but also puts _DIGER, converted to Int, as Constants._ID and uses
     * Constants._BLOG_REQUEST.
     */
    private fun blog_alarm(notification: ABC_Notification)
    {
        val intent=Intent(context,Deneme::class.java)
        intent.putExtra(Constants.YER,"blog")
        intent.putExtra(Constants._ID,notification._DIGER.toInt())
        intent.putExtra(Constants.NOTI_SISTEM_ID,notification._ID.toInt())
        intent.putExtra(Constants._ICON,notification._IMG)
        intent.putExtra(Constants._LINK,notification._LINK)
        intent.putExtra(Constants._NAME,notification._TITLE)
        intent.putExtra(Constants._INFO,notification._INFO)
        val alarm=AlarmManager(context)
        alarm.default_(Constants._BLOG_REQUEST,intent,notification._DATE.toLong()*1000)
    }

    /**
     * Schedules a plain notification with only title and text extras, under
     * Constants._DEFAULT_REQUEST.
     */
    private fun d_noti(notification: ABC_Notification)
    {
        val intent=Intent(context,Deneme::class.java)
        intent.putExtra(Constants.YER,"default")
        intent.putExtra(Constants.NOTI_SISTEM_ID,notification._ID.toInt())
        intent.putExtra(Constants._NAME,notification._TITLE)
        intent.putExtra(Constants._INFO,notification._INFO)
        val alarm=AlarmManager(context)
        alarm.default_(Constants._DEFAULT_REQUEST,intent,notification._DATE.toLong()*1000)
    }

    private fun kaydet(notification: ABC_Notification)
    {
        // Any other _YER value is ignored and nothing is scheduled.
        when(notification._YER){
            "very_important"->very_important(notification)
            "reklam"->dis_link(notification)
            "blog"->blog_alarm(notification)
            "default"->d_noti(notification)
        }
    }

}
