/*
 * Switches Bluetooth, Wi-Fi or Do Not Disturb on or off and keeps each feature's earlier state so
 * it can be put back later. set picks the setter for the given Action. Each setter returns whether
 * the feature was on before the change. That Boolean is written to a file named after the action
 * through DeepFreez. Action.restore reads it back and calls the same setters with it.
 */
package com.ai.actions

import android.app.NotificationManager
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import androidx.annotation.RequiresApi

object Actions {

    /** Set the state of the given action.
     * The previous state, if available, is stored so that it can be restored later */
    fun set(context: Context, action: Action, enable: Boolean) {

        println("${action.name}:New[enable] = $enable")

        // Stays null when no setter runs, as with DND below API 23, so nothing is stored and any
        // earlier saved state is kept.
        var ret: Boolean? = null
        // Do desired action
        if (action == Action.BLUETOOTH){
            ret = setBluetoothState(enable)
        } else if (action == Action.WIFI) {
            ret = setWifiState(context, enable)
        } else if (action == Action.DND) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ret = setDNDState(context, enable)
            }
        }

        // Save original state so that it can be restored later
        ret?.let {
            // Overwrites any earlier saved value, so two calls in a row record the state left by
            // the first call, not the state before it.
            DeepFreez.deepFreezeStore(context, action.name, it)
        }
    }

    @RequiresApi(Build.VERSION_CODES.M)
    internal fun setDNDState(context: Context, enable: Boolean): Boolean {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE)
                as NotificationManager

        // True only for the NONE filter; other filters such as priority-only count as off, so
        // restoring them later sets ALL.
        val previousState = notificationManager.currentInterruptionFilter == NotificationManager.INTERRUPTION_FILTER_NONE

        if (enable) {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_NONE)
        } else {
            notificationManager.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
        }

        return previousState
    }

    /** Set bluetooth state */
    internal fun setBluetoothState(enable: Boolean) : Boolean {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        // Read before enable or disable, so the returned value is the state before the request,
        // not its outcome.
        val previousState = bluetoothAdapter.isEnabled

        if (enable){
            bluetoothAdapter.enable()
        } else {
            bluetoothAdapter.disable()
        }

        return previousState
    }

    /** Set WiFi state */
    internal fun setWifiState(context: Context, enable: Boolean) : Boolean {
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE)
                as WifiManager
        val previousState = wifi.isWifiEnabled

        wifi.setWifiEnabled(enable)

        return previousState
    }

    /** Toggle Airplane mode */
    internal fun toggleAirplaneMode(context : Context) {
        val isEnabled = Settings.Secure.getInt(
                context.contentResolver,
                Settings.Global.AIRPLANE_MODE_ON, 0) == 1

        // Flips the flag: 1 becomes 0 and any other value becomes 1; the earlier value is not
        // saved for restore.
        Settings.Global.putInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, if (isEnabled) 0 else 1)
    }
}
