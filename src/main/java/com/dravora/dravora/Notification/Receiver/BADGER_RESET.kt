/*
 * Broadcast receiver that clears the badge: on each broadcast it writes 0 to the stored count
 * under Constants._BAGDER_, commits it, then sets the launcher badge to 0 through ShortcutBadger.
 */
package com.dravora.dravora.Notification.Receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.preference.PreferenceManager

import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Notification.Badger.ShortcutBadger

class BADGER_RESET:BroadcastReceiver()
{
    lateinit var Shared: SharedPreferences
    lateinit var context: Context

    override fun onReceive(context: Context?, intent: Intent?) {
        this.context=context!!
        this.Shared= PreferenceManager.getDefaultSharedPreferences(context)

        val editor=Shared.edit()
        editor.putInt(Constants._BAGDER_,0)
        editor.commit()

        ShortcutBadger().applyCount(context,0)
    }
}
