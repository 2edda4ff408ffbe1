/*
 * Applies the saved sleep actions: each key present in "sleep_actions" is passed to Actions.set as
 * a boolean, and absent keys leave that action untouched.
 */
package com.ai.actions

import android.content.Context
import android.content.SharedPreferences

object SleepProfile {

    fun set(context: Context) {
        val sleepProfile: SharedPreferences = context.applicationContext.getSharedPreferences("sleep_actions", Context.MODE_PRIVATE)
        val bluetooth: String? = sleepProfile.getString("bluetooth", null)
        val wifi: String? = sleepProfile.getString("wifi", null)
        val dnd: String? = sleepProfile.getString("dnd", null)

        // toBoolean gives true only for "true", ignoring case; any other stored text gives false.
        if (bluetooth != null) Actions.set(context, Action.BLUETOOTH, bluetooth.toBoolean())
        if (wifi != null) Actions.set(context, Action.WIFI, wifi.toBoolean())
        if (dnd != null) Actions.set(context, Action.DND, dnd.toBoolean())
    }

}
