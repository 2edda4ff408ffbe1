package com.ai.actions

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log

object Utils {

    /**
     * Schedules two daily alarms: SLEEP_ACTION at from and EVENT_UNSET at to. EventReceiver acts
     * only on the listed days. Inexact, so delivery may be shifted.
     */
    internal fun setEvent(context: Context, from: Time, to: Time, days: IntArray) {
        val alarmManager: AlarmManager? = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager?

        val firstIntent = Intent(context, EventReceiver::class.java).setAction(Constants.SLEEP_ACTION)
        val secondIntent = Intent(context, EventReceiver::class.java).setAction(Constants.EVENT_UNSET)
        // Time does not override equals, so from and to are always two entries, even with
        // identical times. Kept in this order, so each action keeps its request code on every call.
        val alarms: HashMap<Time, Intent> = linkedMapOf(from to firstIntent, to to secondIntent)
        // Each entry gets its own request code so the alarms stay distinct
        alarms.entries.forEachIndexed { index, entry ->
            entry.value.putExtra("days", days)
            alarmManager?.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    // A time already past today, before the current minute, comes round tomorrow.
                    entry.key.calender.timeInMillis.let { if (it < System.currentTimeMillis() - 60_000) it + AlarmManager.INTERVAL_DAY else it },
                    AlarmManager.INTERVAL_DAY,
                    PendingIntent.getBroadcast(
                            context,
                            index,
                            entry.value,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    )
            )
        }

        Log.i("Utils", "Event engaged!")
    }

    /**
     * days uses 0 = Sun through 6 = Sat. For example, [1,2,3,4] gives "Mon - Thu" and [0,6] gives
     * "Weekends". Null or empty days leave nothing after "on ".
     */
    fun makeEventString(start: String, end: String, days: IntArray?): String {
        var daysString = ""
        if (days != null) {
            if (days.isNotEmpty()) {
                for (day in days) {
                    when (day) {
                        0 -> {
                            daysString += "Sun"
                            daysString += if (days.size > 1) ", " else ""
                        }
                        1 -> {
                            daysString += "Mon"
                            daysString += if (days.size > 1) ", " else ""
                        }
                        2 -> {
                            daysString += "Tue"
                            daysString += if (days.size > 1) ", " else ""
                        }
                        3 -> {
                            daysString += "Wed"
                            daysString += if (days.size > 1) ", " else ""
                        }
                        4 -> {
                            daysString += "Thu"
                            daysString += if (days.size > 1) ", " else ""
                        }
                        5 -> {
                            daysString += "Fri"
                            daysString += if (days.size > 1) ", " else ""
                        }
                        6 -> {
                            daysString += "Sat"
                            daysString += if (days.size > 1) ", " else ""
                        }
                    }
                }
                // Removes the trailing ", ". A single day never had one appended.
                if (days.size > 1) daysString = daysString.dropLast(2)
                // These shortcuts match only when the days arrive in this exact order.
                if (daysString == "Mon, Tue, Wed, Thu") daysString = "Mon - Thu"
                if (daysString == "Sun, Sat") daysString = "Weekends"
            }
        }
        // dropLast(3) strips ":SS", e.g. "22:30:00" becomes "22:30".
        return "${start.dropLast(3)} - ${end.dropLast(3)} on $daysString"
    }
}
