package com.ai.actions

import android.Manifest
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun launcherOpensMainScreenAndAsksForAccess() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        assertEquals("Good night", activity.findViewById<TextView>(R.id.action_title).text)
        assertEquals("Click to add event duration", activity.findViewById<TextView>(R.id.event_time).text)
        assertEquals("Do Not Disturb", activity.findViewById<TextView>(R.id.dnd_checkbox).text)
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS in started)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(0, request.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_NOTIFICATION_POLICY, Manifest.permission.READ_EXTERNAL_STORAGE),
                request.requestedPermissions.toList())
    }
}
