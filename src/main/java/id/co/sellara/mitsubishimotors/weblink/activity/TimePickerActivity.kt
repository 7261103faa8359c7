/*
 * Lets the user pick a time on a 24-hour picker and returns it to the caller as an activity
 * result. onCreate sets the layout, then setupToolbar makes a toolbar tap cancel. init keeps a
 * two-digit "HH:mm" string in step with the picker and returns it on submit. That string lives
 * only in init's local timeBook, which both of its listeners capture.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TimePicker
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import java.text.DecimalFormat
import java.util.Calendar
import unnamed.ClickThrottleListener
import unnamed.OffscreenDialogActivity
class TimePickerActivity : OffscreenDialogActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_picker)

        setupToolbar()
        init()
    }

    fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.weblink_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setIcon(R.drawable.ic_close_white_24dp)

        findViewById<Toolbar>(R.id.weblink_toolbar).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // Cancelling passes back the launching intent rather than building a new one.
                setResult(Activity.RESULT_CANCELED, intent)
                onBackPressed()
            }
        })
    }

    fun init() {
        // The pattern "00" pads to two digits, so 9 becomes 09 and 14 stays 14.
        val formatter = DecimalFormat("00")
        var calendar: Calendar = Calendar.getInstance()

        findViewById<TimePicker>(R.id.timePicker).setIs24HourView(true)
        // Starts as the current hour and minute, so submitting without touching the picker returns
        // the time the screen opened, e.g. 08:05.
        var timeBook =
            formatter.format(calendar.get(Calendar.HOUR_OF_DAY)) + ":" + formatter.format(
                calendar.get(Calendar.MINUTE)
            )

        findViewById<TimePicker>(R.id.timePicker).setOnTimeChangedListener { view, hour, minute ->

            timeBook = formatter.format(hour) + ":" + formatter.format(minute)
        }

        findViewById<Button>(R.id.submitDate).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {

                val intent = Intent().apply {
                    // Callers must read the result under this exact key, time_book.
                    putExtra("time_book", timeBook)
                }

                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }
}
