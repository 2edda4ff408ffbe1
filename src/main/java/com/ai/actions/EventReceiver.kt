/*
 * Handles scheduled event broadcasts while holding a partial wake lock. When today's weekday index
 * is in the intent's days array, it posts a notification describing the event. It then either
 * applies the sleep profile or restores Bluetooth, Wi-Fi and DND to the states saved before the
 * last change.
 */
package com.ai.actions

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.PowerManager
import java.util.Calendar

class EventReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val pwr: PowerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = pwr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ":SmartAction.Wake")
        wakeLock.acquire()

        val day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK)
        val days = intent.getIntArrayExtra("days")

        // Calendar gives 1 for Sunday, so Sunday matches index 0, the same numbering
        // EventPickerActivity uses.
        if (days.contains(day - 1)) {
            val msg = Utils.makeEventString(MainActivity.starttime, MainActivity.endtime, MainActivity.days)
            Notifications.getNotification(context, msg)
            if (intent.action == Constants.SLEEP_ACTION) {
                SleepProfile.set(context)

            } else if (intent.action == Constants.EVENT_UNSET) {
                Action.BLUETOOTH.restore(context)
                Action.WIFI.restore(context)
                Action.DND.restore(context)
            }
        }

        // Released only at the end, so the lock is held through the notification and the profile
        // change.
        wakeLock.release()
    }
}
