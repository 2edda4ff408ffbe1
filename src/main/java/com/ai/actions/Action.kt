/*
 * Lists the three device features that Actions can switch and later restore.
 */
package com.ai.actions

enum class Action {
    BLUETOOTH,
    WIFI,
    DND
}
