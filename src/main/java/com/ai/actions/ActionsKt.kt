/*
 * Puts back the state that Actions.set saved for this action. It reads the stored Boolean and
 * passes it to the matching setter, and does nothing when no value was saved or it could not be
 * read.
 */
@file:JvmName("ActionsKt")

package com.ai.actions

import android.content.Context

/** Do Restore operations for any action */
fun Action.restore(context: Context) {
    val prevState = DeepFreez.deepFreezeRestore<Boolean>(context, this.name)
    println("${this.name}:Previous[prevState] = $prevState")

    // The setter's return value is dropped here, so restoring leaves the saved file as it was, and
    // restoring twice applies the same value.
    prevState?.also {
        if (this == Action.BLUETOOTH){
            Actions.setBluetoothState(it)
        } else if (this == Action.WIFI) {
            Actions.setWifiState(context, it)
        } else if (this == Action.DND) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Actions.setDNDState(context, it)
            }
        }
    }
}
