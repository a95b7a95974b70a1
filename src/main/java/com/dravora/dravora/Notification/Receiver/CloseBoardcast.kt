/*
 * Broadcast receiver that ends a session: it adds the milliseconds since Constants._TIME_START to
 * the total under Constants._TOTAL_SURE and sets _DURUM to false. For example, start 1000 and now
 * 61000 add 60000.
 */
package com.dravora.dravora.Notification.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

import com.dravora.dravora.Database.Constants

class CloseBoardcast:BroadcastReceiver()
{
    override fun onReceive(context: Context?, p1: Intent?) {
        val preferences=PreferenceManager.getDefaultSharedPreferences(context)
        val sure=System.currentTimeMillis()-preferences.getLong(Constants._TIME_START,0L)
        val toplam_sure=preferences.getLong(Constants._TOTAL_SURE,0L)+sure
        val editor=preferences.edit()
        editor.putLong(Constants._TOTAL_SURE,toplam_sure)
        editor.putBoolean(Constants._DURUM,false)//OYUN KAPATILDI
        editor.commit()
    }
}
