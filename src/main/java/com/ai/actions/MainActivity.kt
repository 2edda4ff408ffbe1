/*
 * Runs the "good night" screen: the user picks a time window and days in EventPickerActivity, and
 * Save hands them to Utils.setEvent. Three checkboxes mirror keys in the "sleep_actions"
 * preferences that SleepProfile.set later reads: checking writes a key, unchecking removes it, and
 * the count label follows the selected list. The picked times and days live in the companion
 * object, so they are shared with Notifications and outlive recreation of this activity within the
 * same process. The bottom sheet only swaps its arrow icon when it expands or collapses.
 */
package com.ai.actions

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.android.synthetic.main.activity_main.view.*

class MainActivity : AppCompatActivity() {

    // Nullable until onCreate builds it from the bottom_sheet view.
    private var sheetBehavior: BottomSheetBehavior<View>? = null
    // Request code matched in onActivityResult; results carrying any other code are ignored there.
    val PICK_EVENT_REQUEST = 101
    // The checked boxes of this screen, counted in "N selected".
    val selected = arrayListOf<View>()
    override fun onCreate(savedInstanceState: Bundle?) {
        val decorView = window.decorView
        // Lay the content out behind a transparent status bar.
        val uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        decorView.systemUiVisibility = uiOptions
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.statusBarColor = Color.TRANSPARENT
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Ask for notification policy access if it has not been granted to this package
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted) {
            // Opens the settings screen without waiting for an answer, so onCreate goes on and the
            // check repeats on every onCreate until access is granted.
            startActivity(Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS))
        }
        Permissions.checkPermissions(this)
        action_title.text = resources.getString(R.string.good_night_action_title)
        action_description.text = resources.getString(R.string.good_night_action_description)
        // Placeholder until a successful pick, when onActivityResult replaces it with the
        // formatted event.
        event_time.text = "Click to add event duration"
        event_time.setOnClickListener {
            startActivityForResult(Intent(this, EventPickerActivity::class.java), PICK_EVENT_REQUEST)
        }
        save_btn.setOnClickListener {
            // Both strings are non-empty only after a successful pick in this process, so Save
            // does nothing before that. Time expects "HH:MM:SS", e.g. "22:30:00".
            if (starttime != "" && endtime != "") Utils.setEvent(this, Time(starttime), Time(endtime), days)
        }

        sheetBehavior = BottomSheetBehavior.from(findViewById(R.id.bottom_sheet))
        // Peek height of 80dp in pixels, e.g. 220 px at density 2.75.
        sheetBehavior?.peekHeight = (80f.px(this))


        sheetBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                // Only EXPANDED and COLLAPSED do anything; they set the arrow to match the sheet.
                when (newState) {
                    BottomSheetBehavior.STATE_DRAGGING -> {
                    }
                    BottomSheetBehavior.STATE_SETTLING -> {
                    }
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        bottom_sheet.sheet_indicator.setImageResource(R.drawable.ic_expand_less_24px)
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        bottom_sheet.sheet_indicator.setImageResource(R.drawable.ic_expand_more_24px)
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                    }
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {

            }
        })
        val sleepProfile = applicationContext.getSharedPreferences("sleep_actions", Context.MODE_PRIVATE)
        val allEntries: Map<String, *> = sleepProfile.getAll()
        // The first count covers every key stored in the file, while later updates count the
        // selected list.
        selected_action_count.text = allEntries.size.toString() + " selected"
        for (entry in allEntries.entries) {
            // These run before the listeners below are attached, so restoring the checks writes no
            // preferences.
            if (entry.key == "bluetooth") bluetooth_checkbox.isChecked = true
            if (entry.key == "wifi") wifi_checkbox.isChecked = true
            if (entry.key == "dnd") dnd_checkbox.isChecked = true
        }
        // Seeds selected from the restored checks, so the listeners' add and remove start from the
        // right count.
        listOf(bluetooth_checkbox, wifi_checkbox, dnd_checkbox).filterTo(selected) { it.isChecked }

        bluetooth_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Stored as "true", which SleepProfile.set turns into true for Actions.set.
                sleepProfile.edit().putString("bluetooth", true.toString()).apply()
                selected.add(buttonView)
            } else {
                // Removing the key makes SleepProfile.set skip this action; apply writes in the
                // background.
                sleepProfile.edit().remove("bluetooth").apply()
                selected.remove(buttonView)
            }
            selected_action_count.text = selected.size.toString() + " selected"
        }
        wifi_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                // Wifi is stored as "false", so SleepProfile.set passes false for WIFI, while
                // bluetooth and dnd pass true. Restoring the checkbox depends only on the key
                // being present.
                sleepProfile.edit().putString("wifi", false.toString()).apply()
                selected.add(buttonView)
            } else {
                sleepProfile.edit().remove("wifi").apply()
                selected.remove(buttonView)
            }
            selected_action_count.text = selected.size.toString() + " selected"
        }
        dnd_checkbox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                sleepProfile.edit().putString("dnd", true.toString()).apply()
                selected.add(buttonView)
            } else {
                sleepProfile.edit().remove("dnd").apply()
                selected.remove(buttonView)
            }
            selected_action_count.text = selected.size.toString() + " selected"
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // On cancel, the previous times and days are kept.
        if (requestCode == PICK_EVENT_REQUEST && resultCode == RESULT_OK) {
            starttime = data!!.getStringExtra("start_time")
            endtime = data.getStringExtra("end_time")
            // Day numbers run 0 = Sun to 6 = Sat, as makeEventString reads them.
            days = data.getIntegerArrayListExtra("days").toIntArray()
            println("startTime: $starttime , endTime: $endtime, days: $days")
            // E.g. "22:30:00", "07:00:00" and [0, 6] show as "22:30 - 07:00 on Weekends"; the last
            // three characters (":ss") are dropped.
            event_time.text = Utils.makeEventString(starttime, endtime, days)
        }
    }

    // The number is cut to an Int before scaling, so 80.7f counts as 80.
    fun Number.px(context: Context) = (this.toInt() * context.resources.displayMetrics.density).toInt()

    companion object {
        private val TAG = MainActivity::class.java.simpleName
        // The empty string means nothing has been picked yet; Save checks for it.
        var starttime = ""
        var endtime = ""
        // Also read by Notifications for the days extra of its snooze intent.
        var days = intArrayOf()
    }
}
