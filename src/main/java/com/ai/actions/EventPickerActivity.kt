/*
 * Lets the user choose a start time, an end time and a set of weekdays, then returns them to the
 * caller in a result Intent. The defaults are now, now plus 30 minutes, and the weekday after that
 * shift. Each time label opens a 24-hour picker. Each child of the weekday container toggles its
 * position in days. Done sets RESULT_OK with the extras only when at least one day is chosen;
 * otherwise it finishes without a result, like cancel.
 */
package com.ai.actions

import android.app.Activity
import android.app.TimePickerDialog
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.TimePicker
import androidx.appcompat.app.AppCompatActivity
import java.text.SimpleDateFormat
import java.util.Calendar

class EventPickerActivity : AppCompatActivity() {
    var startTime: String = ""
    var endTime: String = ""
    val days: ArrayList<Int> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_event_picker)

        val cal = Calendar.getInstance()
        startTime = SimpleDateFormat("HH:mm").format(cal.time)
        // Calendar rolls over past the hour and the day, e.g. 23:45 becomes 00:15 of the next day.
        cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE) + 30)
        endTime = SimpleDateFormat("HH:mm").format(cal.time)
        // Uses cal after the 30-minute shift, so near midnight the default day is the next one.
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this gives 0 to 6, compared with child
        // positions below.
        days.add(cal.get(Calendar.DAY_OF_WEEK) - 1)

        // Highlight the selected days
        val dayContainer = this.findViewById<ViewGroup>(R.id.weekdays_selector)
        for (i in 0 until dayContainer.childCount) {
            val nextChild = dayContainer.getChildAt(i)
            // A child is checked when its position equals a stored day index.
            if (days.contains(i)) {
                (nextChild as CheckedTextView).isChecked = true
            }
        }

        // Show default selected times
        findViewById<TextView>(R.id.start_time).text = startTime
        findViewById<TextView>(R.id.end_time).text = endTime

        // Start time picker
        this.findViewById<TextView>(R.id.start_time).setOnClickListener {
            val cal = Calendar.getInstance()
            // The picker opens at the current time, not at the time already chosen.
            val hour = cal[Calendar.HOUR_OF_DAY]
            val minute = cal[Calendar.MINUTE]
            val timePickerDialog = TimePickerDialog(this, object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                    // No zero padding: 9:05 is stored as "9:5", unlike the "HH:mm" default.
                    startTime = "$hourOfDay:$minute"
                    findViewById<TextView>(R.id.start_time).text = startTime
                }
            }, hour, minute, true)
            timePickerDialog.setTitle("Select Time")
            timePickerDialog.show()
        }

        // End time picker
        this.findViewById<TextView>(R.id.end_time).setOnClickListener {
            val cal = Calendar.getInstance()
            val hour = cal[Calendar.HOUR_OF_DAY]
            val minute = cal[Calendar.MINUTE]
            val timePickerDialog = TimePickerDialog(this, object : TimePickerDialog.OnTimeSetListener {
                override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                    endTime = "$hourOfDay:$minute"
                    findViewById<TextView>(R.id.end_time).text = endTime
                }
            }, hour, minute, true)
            timePickerDialog.setTitle("Select Time")
            timePickerDialog.show()
        }

        // Days picker
        val dayselector = this.findViewById<ViewGroup>(R.id.weekdays_selector)
        for (i in 0 until dayselector.childCount) {
            val nextChild = dayselector.getChildAt(i) as CheckedTextView
            nextChild.setOnClickListener {
                if (nextChild.isChecked) {
                    nextChild.isChecked = false
                    // Removes the value i, not the element at position i.
                    days.remove(i)
                }
                else {
                    nextChild.isChecked = true
                    // The checked state and days change together, so each day appears at most
                    // once.
                    days.add(i)
                }
                println(days)
            }
        }

        findViewById<TextView>(R.id.done_btn).setOnClickListener {
            if (days.size > 0) {
                val intent = Intent(this, MainActivity::class.java)

                // Appends seconds, so "07:30" is sent as "07:30:00".
                intent.putExtra("start_time", "$startTime:00")
                intent.putExtra("end_time", "$endTime:00")
                intent.putExtra("days", days)

                setResult(Activity.RESULT_OK, intent)
            }

            // finish runs either way; with no days chosen the caller gets no result from this
            // click.
            finish()
        }

        findViewById<ImageButton>(R.id.cancel_btn).setOnClickListener {
            finish()
        }
    }
}
