/*
 * Wraps the system alarm service to send broadcasts to Boardcast at a wall-clock time. default_
 * schedules one through the version-aware setExactAndAllowWhileIdle, delete cancels a matching
 * one, and repeat chains the two.
 */
package com.dravora.dravora.Notification

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build

import com.dravora.dravora.Database.Constants
import com.dravora.dravora.Notification.Receiver.Boardcast

class AlarmManager(val context: Context) {
    /**
     * Fully qualified because this class shares the platform class's name.
     */
    val alarmManager: android.app.AlarmManager = context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager

    fun default_(requestCode: Int, intent: Intent, zaman: Long) {
        // FLAG_UPDATE_CURRENT reuses a PendingIntent with the same request code and matching
        // intent and replaces its extras.
        val operation = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        setExactAndAllowWhileIdle(android.app.AlarmManager.RTC_WAKEUP, zaman, operation)
    }

    fun delete(requestCode: Int, intent: Intent) {
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing is
        // cancelled then.
        val operation = PendingIntent.getBroadcast(context, requestCode, intent, PendingIntent.FLAG_NO_CREATE)
        operation?.let {

            alarmManager.cancel(it)

        }
    }

    fun default_Intent(): Intent {
        return Intent(context, Boardcast::class.java)
    }

    private fun setExactAndAllowWhileIdle(type: Int, triggerAtMillis: Long, operation: PendingIntent) {
        // On M and later the alarm can fire in Doze; KitKat through L get exact timing; older
        // releases use set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation)
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            alarmManager.setExact(type, triggerAtMillis, operation)
        else
            alarmManager.set(type, triggerAtMillis, operation)
    }

    fun repeat() {
        delete(Constants._DEFAULT_REQUEST, default_Intent())
        // 1000*60*60*2 = 7,200,000 ms, so each call moves the default alarm to two hours from now.
        default_(Constants._DEFAULT_REQUEST, default_Intent(),
            System.currentTimeMillis() + (1000 /* sec */ * 60 /* min */ * 60 /* hour */ * 2 /* 2 hours */))
    }

}
