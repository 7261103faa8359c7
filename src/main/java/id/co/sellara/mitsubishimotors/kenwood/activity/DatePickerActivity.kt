/*
 * Lets the user pick a date no earlier than now and returns it to the caller as a day-month-year
 * string under "date_book". init seeds a local string from the current calendar, and the picker's
 * change callback overwrites it. The submit click sends whatever that string holds with RESULT_OK,
 * while a toolbar click returns RESULT_CANCELED.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import androidx.appcompat.widget.Toolbar
import unnamed.R
import unnamed.SafeClickListener
import unnamed.UsbAccessoryActivity
import java.text.DecimalFormat
import java.util.Calendar

class DatePickerActivity : UsbAccessoryActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_date_picker)
        setupToolbar()
        init()
    }

    fun setupToolbar() {
        // toolbar
        val toolbar = findViewById<Toolbar>(R.id.weblink_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setIcon(R.drawable.ic_back)
        toolbar.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                setResult(Activity.RESULT_CANCELED, intent)
                onBackPressed()
            }
        })
    }


    fun init() {
        val date_format = DecimalFormat("00")
        val d = Calendar.getInstance()
        val datepicker = findViewById<DatePicker>(R.id.datePicker)
        // The lower bound is one second before the current time, so earlier days cannot be chosen.
        datepicker.setMinDate(System.currentTimeMillis() - 1000)
        // Calendar months are zero-based, hence the +1. DecimalFormat("00") pads single digits, so
        // day 5 with month index 2 gives "05-03-" followed by the year.
        var date: String = date_format.format(d[Calendar.DATE]) + "-" + date_format.format(
            d[Calendar.MONTH] + 1
        ) + "-" + date_format.format(d[Calendar.YEAR])
        datepicker
            .init(
                d[Calendar.YEAR], d[Calendar.MONTH],
                d[Calendar.DAY_OF_MONTH]
            ) { view, year, monthOfYear, dayOfMonth ->
                date = date_format.format(dayOfMonth) + "-" + date_format.format(monthOfYear + 1) +
                    "-" + date_format.format(year)
            }

        val submit = findViewById<Button>(R.id.submitDate)
        submit.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                val intent = Intent()
                // If the picker was never changed, this is still the initial value built from
                // today's calendar.
                intent.putExtra("date_book", date)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })
    }
}
