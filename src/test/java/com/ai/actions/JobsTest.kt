/*
 * Robolectric tests drive MainActivity, EventPickerActivity and EventReceiver from end to end.
 * They click views, idle the main looper, hand activity results back by hand, and fire the
 * scheduled alarms' pending intents to check wifi, bluetooth, interruption filter and
 * notifications. The shared fields hold the system services and their shadows, and freshProcess
 * clears MainActivity's static times before each test. The helpers chain together: schedule opens
 * a screen with mainScreen, ticks boxes with click, feeds an event through pick and event, saves
 * it, and returns the alarms keyed by action so fire can send them.
 */
package com.ai.actions

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.wifi.WifiManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Calendar

/** One test a job of ../shared/JOBS.md, through the app's activities and receiver. */
@RunWith(RobolectricTestRunner::class)
class JobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val alarms = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager)
    private val notifications = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    private val wifi = app.getSystemService(Context.WIFI_SERVICE) as WifiManager
    private val bluetooth = BluetoothAdapter.getDefaultAdapter()
    /**
     * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting 1 gives 0 for Sunday
     * through 6 for Saturday, the index the days extras and the weekday selector use.
     */
    private val today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1

    @Before
    fun freshProcess() {
        // These times are static on MainActivity and outlive a test in the same process, so an
        // event picked in one test would otherwise still show in the next.
        MainActivity.starttime = ""
        MainActivity.endtime = ""
    }

    /**
     * Builds a new MainActivity each call and brings it to the resumed state, so it reloads
     * anything already saved in preferences.
     */
    private fun mainScreen() = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    private fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        // Runs the main-thread work the click posted, so its effects are in place before the test
        // asserts anything.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Taps event_time and hands the picker's result back as the picker would. */
    private fun pick(main: MainActivity, resultCode: Int, result: Intent?): Intent {
        // Request code 101 is the code MainActivity must use when it starts the picker;
        // receiveResult then calls onActivityResult directly without running a picker, and the
        // returned intent lets a test start a real picker from it.
        click(main, R.id.event_time)
        val request = shadowOf(main).nextStartedActivityForResult
        assertEquals(101, request.requestCode)
        shadowOf(main).receiveResult(request.intent, resultCode, result)
        return request.intent
    }

    /**
     * Builds the extras a picker returns: 22:30:00 to 06:30:00 on the given day indexes, with the
     * days sent as an ArrayList extra.
     */
    private fun event(vararg days: Int) = Intent().putExtra("start_time", "22:30:00")
            .putExtra("end_time", "06:30:00").putExtra("days", ArrayList(days.toList()))

    /** Chooses the boxes, picks an event on the given days, saves it and returns the two alarms' intents. */
    private fun schedule(days: IntArray, vararg boxes: Int): Map<String, android.app.PendingIntent> {
        val main = mainScreen()
        boxes.forEach { click(main, it) }
        pick(main, Activity.RESULT_OK, event(*days))
        click(main, R.id.save_btn)
        // Keys each scheduled alarm by its intent's action; if two alarms shared an action, only
        // the last would be kept.
        return alarms.scheduledAlarms.associate { shadowOf(it.operation).savedIntent.action!! to it.operation!! }
    }

    private fun fire(alarm: android.app.PendingIntent) {
        // Sending delivers the broadcast, and idling the looper lets the receiver run before the
        // caller checks state.
        alarm.send()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun launcherOpensMainScreenAndAsksForAccess() {
        // A device grants the notification policy permission at install; the other one is still asked for.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NOTIFICATION_POLICY)
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()

        assertEquals("Good night", activity.findViewById<TextView>(R.id.action_title).text)
        assertEquals("Click to add event duration", activity.findViewById<TextView>(R.id.event_time).text)
        assertEquals("Do Not Disturb", activity.findViewById<TextView>(R.id.dnd_checkbox).text)
        // Drains the queue of started activities until nextStartedActivity returns null, so the
        // settings screen is found whatever order the launches came in.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.map { it.action }.toList()
        assertTrue(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS in started)
        val request = shadowOf(activity).lastRequestedPermission
        // The permission request uses code 0 and asks for both permissions, even though
        // notification policy access was granted above.
        assertEquals(0, request.requestCode)
        assertEquals(listOf(Manifest.permission.ACCESS_NOTIFICATION_POLICY, Manifest.permission.READ_EXTERNAL_STORAGE),
                request.requestedPermissions.toList())
    }

    @Test
    fun pickedEventShowsOnMainScreen() {
        val main = mainScreen()
        click(main, R.id.event_time)
        val request = shadowOf(main).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(EventPickerActivity::class.java, request.intent).setup().get()
        val start = picker.findViewById<TextView>(R.id.start_time).text.split(":").map { it.toInt() }
        val end = picker.findViewById<TextView>(R.id.end_time).text.split(":").map { it.toInt() }
        // The default end is 30 minutes after the default start, wrapped at 1440 minutes a day;
        // for example, 23:50 is minute 1430, plus 30 gives 1460, mod 1440 gives 20, which is
        // 00:20.
        assertEquals((start[0] * 60 + start[1] + 30) % 1440, end[0] * 60 + end[1])
        val week = picker.findViewById<ViewGroup>(R.id.weekdays_selector)
        val checked = (0 until 7).filter { (week.getChildAt(it) as CheckedTextView).isChecked }
        // Exactly one day starts checked: the weekday of now plus 30 minutes, so at 23:45 on a
        // Saturday it is 0, Sunday.
        assertEquals(listOf(Calendar.getInstance().apply { add(Calendar.MINUTE, 30) }.get(Calendar.DAY_OF_WEEK) - 1), checked)

        // Sets 22:45 as the start and 23:45 as the end through each TimePickerDialog's positive
        // button.
        for ((id, hour) in listOf(R.id.start_time to 22, R.id.end_time to 23)) {
            click(picker, id)
            val dialog = ShadowDialog.getLatestDialog() as TimePickerDialog
            dialog.updateTime(hour, 45)
            dialog.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick()
        }
        (checked + listOf(1, 4)).forEach { week.getChildAt(it).performClick() }
        click(picker, R.id.done_btn)

        // The picker's own result code and intent are passed back by hand, as the system would do
        // when it finishes.
        shadowOf(main).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("22:45 - 23:45 on Mon, Thu", main.findViewById<TextView>(R.id.event_time).text)
    }

    @Test
    fun pickerWithoutDaysOrCancelledReturnsNothing() {
        val main = mainScreen()
        // An event is shown first, so the check at the end proves the canceled results below left
        // it in place.
        val request = pick(main, Activity.RESULT_OK, event(today))
        for (button in listOf(R.id.done_btn, R.id.cancel_btn)) {
            val picker = Robolectric.buildActivity(EventPickerActivity::class.java, request).setup().get()
            val week = picker.findViewById<ViewGroup>(R.id.weekdays_selector)
            // With Done, every checked day is unchecked first; a pick with no days and a Cancel
            // must both finish with RESULT_CANCELED.
            if (button == R.id.done_btn) (0 until 7).map { week.getChildAt(it) as CheckedTextView }.filter { it.isChecked }.forEach { it.performClick() }
            click(picker, button)
            assertTrue(picker.isFinishing)
            assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).resultCode)
            shadowOf(main).receiveResult(request, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        }
        assertTrue(main.findViewById<TextView>(R.id.event_time).text.startsWith("22:30 - 06:30 on "))
    }

    @Test
    fun checkedActionsAreSavedAndComeBack() {
        val main = mainScreen()
        // Wifi is clicked twice, so it ends unchecked; only checked actions remain as keys in the
        // sleep_actions preferences.
        listOf(R.id.bluetooth_checkbox, R.id.wifi_checkbox, R.id.dnd_checkbox, R.id.wifi_checkbox).forEach { click(main, it) }
        val saved = app.getSharedPreferences("sleep_actions", 0).all
        assertEquals(setOf("bluetooth", "dnd"), saved.keys)
        assertEquals("2 selected", main.findViewById<TextView>(R.id.selected_action_count).text)

        // A new screen must read its checkbox states back from the same preferences.
        val again = mainScreen()
        assertEquals(listOf(true, false, true), listOf(R.id.bluetooth_checkbox, R.id.wifi_checkbox, R.id.dnd_checkbox)
                .map { again.findViewById<CheckBox>(it).isChecked })
        click(again, R.id.bluetooth_checkbox)
        assertEquals("1 selected", again.findViewById<TextView>(R.id.selected_action_count).text)
    }

    @Test
    fun saveSchedulesDailyStartAndEndAlarms() {
        val main = mainScreen()
        click(main, R.id.save_btn)
        // Saving before any event is picked schedules no alarm.
        assertEquals(0, alarms.scheduledAlarms.size)

        // Two minutes ago has passed today, so the start comes round tomorrow.
        val start = SimpleDateFormat("HH:mm").format(Calendar.getInstance().apply { add(Calendar.MINUTE, -2) }.time)
        pick(main, Activity.RESULT_OK, event(1, 2, 3, 4).putExtra("start_time", "$start:00"))
        // Six saves still leave two alarms, so saving again replaces the start and end alarms
        // instead of adding more.
        repeat(6) { click(main, R.id.save_btn) }
        assertEquals(setOf(Constants.SLEEP_ACTION, Constants.EVENT_UNSET),
                alarms.scheduledAlarms.map { shadowOf(it.operation).savedIntent.action }.toSet())
        assertEquals(2, alarms.scheduledAlarms.size)
        for (alarm in alarms.scheduledAlarms) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type)
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval)
            val intent = shadowOf(alarm.operation).savedIntent
            assertEquals(EventReceiver::class.java.name, intent.component!!.className)
            // The picker sent the days as an ArrayList, but the alarm's intent carries them as an
            // int array.
            assertEquals(listOf(1, 2, 3, 4), intent.getIntArrayExtra("days")!!.toList())
            // The start was two minutes ago with 00 seconds, so it fires about a day less one to
            // two minutes from now, inside this window.
            assertTrue(alarm.triggerAtTime - System.currentTimeMillis() in -60_000..AlarmManager.INTERVAL_DAY)
            val at = SimpleDateFormat("HH:mm").format(alarm.triggerAtTime)
            assertEquals(if (intent.action == Constants.SLEEP_ACTION) start else "06:30", at)
        }
    }

    @Test
    fun startOfEventAppliesProfileAndNotifies() {
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        // Bluetooth starts off and wifi on, so each checked action can be seen to change its state
        // when the start fires.
        bluetooth.disable()
        wifi.isWifiEnabled = true
        val alarms = schedule(intArrayOf(today), R.id.bluetooth_checkbox, R.id.wifi_checkbox, R.id.dnd_checkbox)

        fire(alarms.getValue(Constants.SLEEP_ACTION))

        assertTrue(bluetooth.isEnabled)
        assertFalse(wifi.isWifiEnabled)
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.currentInterruptionFilter)
        val posted = shadowOf(notifications).allNotifications.single()
        assertEquals(Constants.CHANNEL_ID, posted.channelId)
        assertEquals("Good night actions are running", posted.extras.getString(Notification.EXTRA_TITLE))
        // The notification text is the same event text the main screen shows, here for today's
        // single day.
        assertEquals(Utils.makeEventString("22:30:00", "06:30:00", intArrayOf(today)),
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        // A tap on it reaches the receiver, which posts it again.
        assertTrue(shadowOf(posted.contentIntent).isBroadcast)
        fire(posted.contentIntent)
        // The count stays at one, so posting it again replaces the notification instead of adding
        // a second.
        assertEquals(1, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun endOfEventRestoresOnlySavedStates() {
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        notifications.setInterruptionFilter(NotificationManager.INTERRUPTION_FILTER_ALL)
        wifi.isWifiEnabled = true
        bluetooth.enable()
        // Only Do Not Disturb is checked, while wifi and bluetooth are on and must stay so.
        val alarms = schedule(intArrayOf(today), R.id.dnd_checkbox)

        fire(alarms.getValue(Constants.SLEEP_ACTION))
        assertEquals(NotificationManager.INTERRUPTION_FILTER_NONE, notifications.currentInterruptionFilter)
        assertTrue(wifi.isWifiEnabled)

        // The end alarm puts back the interruption filter saved at the start, and it leaves the
        // unchecked actions alone.
        fire(alarms.getValue(Constants.EVENT_UNSET))
        assertEquals(NotificationManager.INTERRUPTION_FILTER_ALL, notifications.currentInterruptionFilter)
        assertTrue(wifi.isWifiEnabled)
        assertTrue(bluetooth.isEnabled)
    }

    @Test
    fun receiverDoesNothingOnUnlistedDay() {
        shadowOf(notifications).setNotificationPolicyAccessGranted(true)
        wifi.isWifiEnabled = true
        // Lists only tomorrow's index, wrapping so that Saturday, 6, becomes Sunday, 0; the start
        // alarm fired today must change nothing and post nothing.
        val alarms = schedule(intArrayOf((today + 1) % 7), R.id.wifi_checkbox)

        fire(alarms.getValue(Constants.SLEEP_ACTION))

        assertTrue(wifi.isWifiEnabled)
        assertEquals(0, shadowOf(notifications).allNotifications.size)
    }

    @Test
    fun draggingSheetSwapsIndicator() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().visible().get()
        val sheet = BottomSheetBehavior.from(main.findViewById<View>(R.id.bottom_sheet))
        val indicator = main.findViewById<ImageView>(R.id.sheet_indicator)
        for ((state, icon) in listOf(BottomSheetBehavior.STATE_EXPANDED to R.drawable.ic_expand_less_24px,
                BottomSheetBehavior.STATE_COLLAPSED to R.drawable.ic_expand_more_24px)) {
            sheet.state = state
            // Two seconds of looper time let the sheet's settle finish before its state and icon
            // are read.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
            assertEquals(state, sheet.state)
            // The icon shows expand_less while the sheet is expanded and expand_more while it is
            // collapsed.
            assertEquals(icon, shadowOf(indicator.drawable).createdFromResId)
        }
    }
}
