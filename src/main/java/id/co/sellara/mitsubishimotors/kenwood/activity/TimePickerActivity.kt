/*
 * Lets the user pick a 24-hour time and returns it to the caller. Confirming sets RESULT_OK with
 * an "HH:mm" string in the "time_book" extra, while tapping the toolbar returns RESULT_CANCELED.
 * The string starts from the current clock, so confirming without touching the picker returns the
 * present time.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TimePicker
import androidx.appcompat.widget.Toolbar
import id.co.sellara.mitsubishimotors.R
import java.text.DecimalFormat
import java.util.Calendar
import unnamed.SafeClickListener
import unnamed.UsbAccessoryActivity
class TimePickerActivity : UsbAccessoryActivity() {
    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.p0)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setIcon(R.drawable.e)
        }

        toolbar.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // The result carries the launching intent back as its data.
                setResult(RESULT_CANCELED, intent)
                onBackPressed()
            }
        })
    }

    private fun init() {
        // The "00" pattern pads to two digits; hour 7 and minute 5 become "07:05".
        val df = DecimalFormat("00")
        val calendar = Calendar.getInstance()
        // Both closures capture this var. The picker listener overwrites it on each change, and
        // the button reads its latest value.
        var time = "${df.format(calendar.get(Calendar.HOUR_OF_DAY))}:${df.format(calendar.get(Calendar.MINUTE))}"

        // The picker is looked up twice; both lookups must find the same view id n0.
        findViewById<TimePicker>(R.id.n0).setIs24HourView(true)
        findViewById<TimePicker>(R.id.n0).setOnTimeChangedListener { _, hour, minute ->
            time = "${df.format(hour)}:${df.format(minute)}"
        }

        findViewById<Button>(R.id.k0).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                val data = Intent().apply {
                    putExtra("time_book", time)
                }

                setResult(RESULT_OK, data)
                finish()
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.l)

        setupToolbar()
        init()
    }
}
