/*
 * Shared notification identifiers and the intent action strings that EventReceiver matches on.
 */
package com.ai.actions

object Constants {

    val CHANNEL_ID = "CHANNEL_ID"
    val NOTIFICATION_ID = 123

    val SLEEP_ACTION = "action.profile.sleep"
    val EVENT_UNSET = "action.event.unset"
}
