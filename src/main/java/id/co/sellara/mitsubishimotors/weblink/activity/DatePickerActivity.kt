/*
 * Lets the user pick a date from today onward and returns it to the caller. selectedDate starts as
 * today's date formatted by setDateText and is replaced whenever the picker changes. Submit
 * returns that date as the "date_book" extra with RESULT_OK, while a toolbar tap returns
 * RESULT_CANCELED.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.DatePicker
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import java.text.DecimalFormat
import java.util.Calendar
import unnamed.ClickThrottleListener
import unnamed.OffscreenDialogActivity
class DatePickerActivity : OffscreenDialogActivity() {
    /**
     * Written by init and by the picker's change listener, and read by the submit click.
     */
    private var selectedDate = ""
    private fun setDateText(
        f: DecimalFormat,
        year: Int,
        monthOfYear: Int,
        dayOfMonth: Int
    ): String {
        // Calendar months are zero-based, hence the +1. For example, dayOfMonth 5 and monthOfYear
        // 8 give "05-09-" followed by the year, which "00" leaves at its full length.
        return "${f.format(dayOfMonth)}-${f.format(monthOfYear + 1)}-${f.format(year)}"
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.weblink_toolbar))
        supportActionBar?.setIcon(R.drawable.toolbarIcon)
        findViewById<Toolbar>(R.id.weblink_toolbar).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // Cancelling hands back the launching intent itself as the result data.
                setResult(Activity.RESULT_CANCELED, intent)
                onBackPressed()
            }

        })
    }

    private fun init() {
        // The "00" pattern pads single digits to two, e.g. 7 becomes "07".
        val f = DecimalFormat("00")

        val calendar = Calendar.getInstance()

        // Setting the minimum to one second before now blocks every earlier day while keeping
        // today selectable.
        findViewById<DatePicker>(R.id.datePicker).minDate = System.currentTimeMillis() - 1000

        // Default to today's date until the user picks another one
        selectedDate = setDateText(
            f = f,
            year = calendar.get(Calendar.YEAR),
            monthOfYear = calendar.get(Calendar.MONTH),
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH)
        )

        // The listener fires only when the user changes the date, which is why today's value is
        // stored beforehand.
        findViewById<DatePicker>(R.id.datePicker).init(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DAY_OF_MONTH)
        ) { view, year, monthOfYear, dayOfMonth ->
            selectedDate = setDateText(f = f, year = year, monthOfYear = monthOfYear, dayOfMonth = dayOfMonth)
        }

        // Pressing submit without touching the picker returns today's date.
        findViewById<Button>(R.id.submitDate).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                val returnIntent = Intent().apply {
                    putExtra("date_book", selectedDate)
                }
                setResult(Activity.RESULT_OK, returnIntent)
                finish()
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activityDatePicker)

        setupToolbar()
        init()
    }
}
