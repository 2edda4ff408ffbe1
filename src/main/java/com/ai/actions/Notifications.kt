/*
 * Posts the "Good night actions are running" notification, whose tap broadcasts ACTION_SNOOZE to
 * EventReceiver. getNotification first calls createNotificationChannel, which registers the
 * channel where needed and returns the NotificationManager used for posting. Because
 * NOTIFICATION_ID is fixed, each call replaces the shown notification rather than adding another.
 */
package com.ai.actions

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat

object Notifications {

    fun getNotification(context: Context, message: String) {
        val notificationManager = createNotificationChannel(context)
        val intent = Intent(context, EventReceiver::class.java)
        intent.action = "ACTION_SNOOZE"
        intent.putExtra("snooze", 0);
        // EventReceiver reads the days, as it does on an alarm.
        intent.putExtra("days", MainActivity.days)
        // Broadcast PendingIntent with request code 0 and no flags, sent when the notification is
        // tapped.
        val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0)
        val mBuilder = NotificationCompat.Builder(context, Constants.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.sym_def_app_icon)
                .setContentTitle("Good night actions are running")
                .setContentText(message)
                .setColor(context.resources.getColor(R.color.colorAccent))
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                // Set the intent that will fire when the user taps the notification
                .setContentIntent(pendingIntent)
        notificationManager.notify(Constants.NOTIFICATION_ID, mBuilder.build())
    }

    private fun createNotificationChannel(context: Context): NotificationManager {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26; below that the builder's channel ID is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_DEFAULT
            // On API 26+ a notification must name a registered channel, so this runs before
            // notify; repeated calls register the same ID again.
            val channel = NotificationChannel(Constants.CHANNEL_ID, "Channel Name Shows in Settings", importance)
            channel.description = "Channel discretion shows in settings"
            // Register the channel with the system
            notificationManager.createNotificationChannel(channel)
        }
        return notificationManager
    }

}
