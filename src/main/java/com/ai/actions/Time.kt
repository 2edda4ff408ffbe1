/*
 * Parses an "HH:MM:SS" string into its parts and a Calendar set to that clock time today, which
 * Utils.setEvent uses as the alarm start.
 */
package com.ai.actions

import java.util.Calendar

class Time(timeString: String) {

    val HOURS: Int
    val MINUTES: Int
    val SECONDS: Int
    val calender: Calendar

    init {
        // Fewer than three parts or a non-number part throws here, e.g. "22:30" fails on times[2].
        val times = timeString.split(":")
        HOURS = times[0].toInt()
        MINUTES = times[1].toInt()
        SECONDS = times[2].toInt()

        val calendar = Calendar.getInstance()
        // Only hour, minute and second are set below, so the milliseconds stay those of the
        // current moment.
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.set(Calendar.HOUR_OF_DAY, HOURS)
        calendar.set(Calendar.MINUTE, MINUTES)
        calendar.set(Calendar.SECOND, SECONDS)

        calender = calendar

    }
}
