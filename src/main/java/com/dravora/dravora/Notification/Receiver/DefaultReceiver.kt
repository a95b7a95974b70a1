/*
 * Broadcast receiver that, on each broadcast, re-arms the repeating alarm if it was last armed
 * more than a day ago. It seeds the test dates on the very first run and records a session start
 * when _OY allows it. Finally it stores General.nC's result in Dravora.internet.
 */
package com.dravora.dravora.Notification.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Database.Test_Date_DB
import com.dravora.dravora.Model.General
import com.dravora.dravora.Notification.AlarmManager
import com.dravora.dravora.Dravora

class DefaultReceiver:BroadcastReceiver()
{
    private lateinit var Shared:SharedPreferences
    private lateinit var context:Context

    override fun onReceive(context: Context?, p1: Intent?) {
        this.context=context!!
        this.Shared= PreferenceManager.getDefaultSharedPreferences(context)

        FIRST_OPEN()

        first_open()

        GIRIS()

        Dravora.internet = General.nC(context)
    }

    private fun FIRST_OPEN()
    {
        // 86400000 ms is 24 hours. With no stored time the difference is the whole current epoch
        // time, so the alarm is armed on the first run.
        if((System.currentTimeMillis()-Shared.getLong("alaram_manager_repeat_time",0L))>86400000)
        {
            AlarmManager(context).repeat()

            val editor=Shared.edit()
            editor.putLong("alaram_manager_repeat_time",System.currentTimeMillis())
            editor.commit()
        }
    }

    private fun GIRIS()
    {
        // An unset _OY counts as true. The start time stored here is what CloseBoardcast
        // subtracts from.
        if(Shared.getBoolean(Constants._OY,true)) {
            val editor=Shared.edit()
            editor.putLong(Constants._TIME_START,System.currentTimeMillis())
            editor.putBoolean(Constants._DURUM,true)//OYUN ACILDI
            editor.commit()
        }
    }

    private  fun first_open()
    {
        // An unset KEY_FIST counts as true. The flag is cleared before Test_Date_DB.ADD_ALL runs,
        // so seeding is attempted only once.
        if(Shared.getBoolean(Constants.KEY_FIST,true)) {
            val editor=Shared.edit()
            editor.putBoolean(Constants.KEY_FIST,false)
            editor.commit()

            Test_Date_DB(context).ADD_ALL()//TUM TESTLER EKLENMIS OLDUGU ANLAMINA GELIR..
        }
    }
}
