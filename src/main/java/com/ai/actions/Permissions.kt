/*
 * Requests notification policy access and external storage read at runtime on API 23+, asking for
 * both whenever either one is missing.
 */
package com.ai.actions

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

object Permissions {

    fun checkPermissions(applicationActivity: Activity) {
        if (((ContextCompat.checkSelfPermission(applicationActivity,
                        Manifest.permission.ACCESS_NOTIFICATION_POLICY)
                != PackageManager.PERMISSION_GRANTED) || (ContextCompat.checkSelfPermission(applicationActivity,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Request code 0; the answer comes back to the given activity's
            // onRequestPermissionsResult.
            applicationActivity.requestPermissions(arrayOf(
                    Manifest.permission.ACCESS_NOTIFICATION_POLICY,
                    Manifest.permission.READ_EXTERNAL_STORAGE), 0)
        }
    }

}
