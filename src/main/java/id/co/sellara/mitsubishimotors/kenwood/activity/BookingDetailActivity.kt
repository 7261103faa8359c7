/*
 * Shows one service booking, fetched by the integer "id" extra, and lets the user go on to cancel
 * it. onCreate sets up the toolbar, then init shows the progress bar, hides and disables the
 * cancel button, observes the view model's booking detail and starts getDetail in a coroutine.
 * bindDetail runs from that observer: it fills the text views, picks the status and dealer
 * visuals, turns the cancel button back on for some statuses and hides the progress bar. The
 * cancel listener is attached after init but receives no clicks until bindDetail enables the
 * button. init and the click handler each read the same "id" extra and throw when it is missing or
 * zero.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingDetailModel
import id.co.sellara.mitsubishimotors.kenwood.activity.BookingCancelActivity
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.CancelExtras
import unnamed.ContactViewModel
import unnamed.R
import unnamed.SafeClickListener
import unnamed.UsbAccessoryActivity
import unnamed.hide
import unnamed.show

class BookingDetailActivity : UsbAccessoryActivity() {

    /**
     * Resolved lazily through Koin on first access, which happens in init when the observer is
     * registered.
     */
    val viewModel: ContactViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_detail)
        setupToolbar()
        init()
        setupCancelButton()
    }

    /**
     * Must run after setContentView, because every findViewById here expects the booking layout.
     */
    fun init() {
        val proggess: ProgressBar = findViewById(R.id.progressBar)
        proggess.show()

        val cancelDetail: Button = findViewById(R.id.cancel_detail)
        // Starts hidden and disabled so no cancel can be started before the booking's status is
        // known; bindDetail decides whether to show it.
        cancelDetail.hide()
        cancelDetail.isEnabled = false

        // 0 is the default when the extra is absent, so a missing id and an explicit 0 are treated
        // the same and both stop creation with an exception.
        val id = intent.getIntExtra("id", 0)
        if (id == 0) {
            throw IllegalArgumentException("cannot get id")
        }

        // Set up observer for live data
        viewModel.serviceBookingDetail.observe(this) { data ->
            bindDetail(data)
        }

        // Load the booking detail; the result arrives through the observer above
        launch {
            viewModel.getDetail(id)
        }
    }

    fun setupCancelButton() {
        val cancelDetailButton: Button = findViewById(R.id.cancel_detail)
        // The id is read again at click time rather than captured from init.
        cancelDetailButton.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // Ensure the ID is retrieved
                val id = intent.getIntExtra("id", 0)
                if (id == 0) {
                    throw IllegalArgumentException("cannot get id")
                }
                // Create an intent to start the BookingCancelActivity
                val intent = Intent(this@BookingDetailActivity, BookingCancelActivity::class.java).apply {
                    putExtra(CancelExtras.typeExtraKey, "service-booking")
                    // The id goes out as a string, so 42 is sent as "42", next to the booking type
                    // literal.
                    putExtra(CancelExtras.idExtraKey, id.toString())
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                startActivity(intent)
                // Finishing here means this detail screen is not kept behind the cancel screen.
                finish() // Finish the current activity
            }
        })
    }

    fun setupToolbar() {
        val toolbar: Toolbar = findViewById(R.id.weblink_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setIcon(R.drawable.ic_back)
        // The listener is on the whole toolbar view, so a tap anywhere on it, not only on the
        // icon, goes back.
        toolbar.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })
    }

    /**
     * Called from the observer each time the view model emits, so every view is rewritten on each
     * emission; views are looked up on each call rather than cached.
     */
    private fun bindDetail(data: ServiceBookingDetailModel.Data) {
        val brandName: TextView = findViewById(R.id.brandName)
        brandName.text = data.brand_name
        val plateNumber: TextView = findViewById(R.id.plateNumber)
        plateNumber.text = data.plate_number
        val dealerName: TextView = findViewById(R.id.dealerNickname)
        dealerName.text = data.dealer_nickname
        val carYear: TextView = findViewById(R.id.carYear)
        carYear.text = data.car_year
        val carNo: TextView = findViewById(R.id.carMachineNo)
        carNo.text = data.car_machine_no
        val color: TextView = findViewById(R.id.color)
        color.text = data.color
        val description: TextView = findViewById(R.id.serviceDescription)
        description.text = data.service_description
        val dealerType: TextView = findViewById(R.id.dealerType)
        dealerType.text = data.dealer_type
        val dealerStatus: TextView = findViewById(R.id.dealerStatus)
        dealerStatus.text = data.dealer_status
        val dealerDate: TextView = findViewById(R.id.dateTime)
        // Date and time are joined with a separator: a date D and a time T show as "D | T".
        dealerDate.text = data.date + " | " + data.time
        val dealerAddress: TextView = findViewById(R.id.dealerAddress)
        dealerAddress.text = data.dealer_address
        val serviceDescription: TextView = findViewById(R.id.serviceDescription)
        serviceDescription.text = data.service_description
        val comment: TextView = findViewById(R.id.serviceComment)
        comment.text = data.service_comment
        val message: TextView = findViewById(R.id.message)
        message.text = data.message

        // Handle the status based on the status string
        when (data.status) {
            "new" -> {
                findViewById<TextView>(R.id.statusText).text = getString(R.string.status_new)
                TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.statusText), R.style.StatusNew)
                val imageView: ImageView = findViewById(R.id.dotBookingStatus)
                imageView.setImageResource(R.drawable.dot_new)
                val button: Button = findViewById(R.id.cancel_detail)
                button.isEnabled = true
                button.show()
            }
            "done" -> {
                val imageView: ImageView = findViewById(R.id.dotBookingStatus)
                imageView.hide()
                findViewById<TextView>(R.id.statusText).text = getString(R.string.status_done)
                TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.statusText), R.style.StatusDone)
                findViewById<ImageView>(R.id.dotBookingStatus).setImageResource(R.drawable.dot_done)
                findViewById<Button>(R.id.cancel_detail).isEnabled = false
            }
            "cancelled" -> {
                findViewById<TextView>(R.id.statusText).text = getString(R.string.status_cancelled)
                TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.statusText), R.style.StatusCancelled)
                findViewById<ImageView>(R.id.dotBookingStatus).setImageResource(R.drawable.dot_cancelled)
                findViewById<Button>(R.id.cancel_detail).isEnabled = false
            }
            "history" -> {
                val imageView: ImageView = findViewById(R.id.dotBookingStatus)
                imageView.hide()
                findViewById<TextView>(R.id.statusText).text = getString(R.string.status_done)
                TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.statusText), R.style.StatusDone)
                findViewById<ImageView>(R.id.dotBookingStatus).setImageResource(R.drawable.dot_done)
                findViewById<Button>(R.id.cancel_detail).isEnabled = false
            }
            else -> {
                findViewById<TextView>(R.id.statusText).text = getString(R.string.status_unknown)
                TextViewCompat.setTextAppearance(findViewById<TextView>(R.id.statusText), R.style.StatusUnknown)
                findViewById<ImageView>(R.id.dotBookingStatus).setImageResource(R.drawable.dot_unknown)
                val button: Button = findViewById(R.id.cancel_detail)
                button.isEnabled = true
                button.show()
            }
        }

        // Handle dealer types
        when (data.dealer_type) {
            "1S" -> {
                val imageView: ImageView = findViewById(R.id.dealerIcon)
                imageView.setImageResource(R.drawable.icon_1s)
            }
            "2S" -> {
                val imageView: ImageView = findViewById(R.id.dealerIcon)
                imageView.setImageResource(R.drawable.icon_2s)
            }
            "3S" -> {
                val imageView: ImageView = findViewById(R.id.dealerIcon)
                imageView.setImageResource(R.drawable.icon_3s)
            }
        }

        val proggess: ProgressBar = findViewById(R.id.progressBar)
        // The progress bar is hidden only here, so it stays visible until the observer delivers a
        // booking.
        proggess.hide()
    }
}
