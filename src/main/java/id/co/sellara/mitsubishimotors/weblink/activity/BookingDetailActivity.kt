/*
 * Shows the details of one service booking and lets the user cancel it. onCreate loads the layout
 * and wires the toolbar. init then reads the "id" extra, observes viewModel.serviceBookingDetail
 * and starts viewModel.getDetail(id). Each emitted value goes to bindBookingDetail, which fills
 * the views, styles the status and decides whether the cancel button is usable. Pressing cancel
 * opens BookingCancelActivity with the same id and closes this screen; a missing or zero "id"
 * throws both here and on that click.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import androidx.lifecycle.Observer
import com.solrelio.weblink.sdk.WEBLINK
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingDetailModel
import kotlinx.coroutines.launch
import unnamed.BookingSummary
import unnamed.CancelBookingFragment
import unnamed.ClickThrottleListener
import unnamed.OffscreenDialogActivity
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.getViewModel
import unnamed.hide
import unnamed.show

class BookingDetailActivity : OffscreenDialogActivity() {
    /**
     * LazyThreadSafetyMode.NONE takes no lock, so the first read must come from a single thread;
     * here that read is in init, during onCreate.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<BookingSummary> { ViewModelOwner.from(this, this) }.value
    }

    /**
     * Runs on every emission and rewrites every field, so a repeated or refreshed detail simply
     * overwrites the previous values.
     */
    private fun bindBookingDetail(data: ServiceBookingDetailModel.Data) {
        findViewById<TextView>(R.id.brandName).text = data.brand_name
        findViewById<TextView>(R.id.plateNumber).text = data.plate_number
        findViewById<TextView>(R.id.dealerNickname).text = data.dealer_nickname
        findViewById<TextView>(R.id.carYear).text = data.car_year
        findViewById<TextView>(R.id.carMachineNo).text = data.car_machine_no
        findViewById<TextView>(R.id.carColor).text = data.color
        findViewById<TextView>(R.id.serviceDescription).text = data.service_description
        findViewById<TextView>(R.id.dealerType).text = data.dealer_type
        findViewById<TextView>(R.id.dealerStatus).text = data.dealer_status

        findViewById<TextView>(R.id.bookingDateTime).text = "${data.date} | ${data.time}"

        findViewById<TextView>(R.id.dealerAddress).text = data.dealer_address

        findViewById<TextView>(R.id.serviceDescription).text = data.service_description
        findViewById<TextView>(R.id.serviceComment).text = data.service_comment

        findViewById<TextView>(R.id.bookingMessage).text = data.message

        // Only "new" and unrecognised statuses show and enable the cancel button. "done",
        // "cancelled" and "history" disable it, and it stays hidden from init because show() is
        // never called for them. "history" is drawn exactly like "done".
        when (data.status) {
            "new" -> {
                findViewById<TextView>(R.id.bookingStatus).text = getString(R.string.bookingStatusNew)
                TextViewCompat.setTextAppearance(
                    findViewById(R.id.bookingStatus),
                    R.style.statusTextNew
                )
                findViewById<ImageView>(R.id.dotBookingStatus).setImageResource(R.drawable.dotStatusNew)
                findViewById<Button>(R.id.cancel_detail).isEnabled = true
                findViewById<Button>(R.id.cancel_detail).show()
            }
            "done" -> {
                // For finished bookings the status dot is hidden, so the image assigned below is
                // not visible.
                findViewById<ImageView>(R.id.dotBookingStatus).hide()

                findViewById<TextView>(R.id.bookingStatus).text = getString(R.string.bookingStatusDone)
                TextViewCompat.setTextAppearance(
                    findViewById(R.id.bookingStatus),
                    R.style.statusTextDone
                )
                findViewById<ImageView>(R.id.dotBookingStatus).setImageResource(R.drawable.dotStatusDone)
                findViewById<Button>(R.id.cancel_detail).isEnabled = false
            }
            "cancelled" -> {
                findViewById<TextView>(R.id.bookingStatus).text = getString(R.string.bookingStatusCancelled)
                TextViewCompat.setTextAppearance(
                    findViewById(R.id.bookingStatus),
                    R.style.statusTextCancelled
                )
                findViewById<ImageView>(R.id.dotBookingStatus).setImageResource(R.drawable.dotStatusCancelled)
                findViewById<Button>(R.id.cancel_detail).isEnabled = false
            }
            "history" -> {
                findViewById<ImageView>(R.id.dotBookingStatus).hide()

                findViewById<TextView>(R.id.bookingStatus).text = getString(R.string.bookingStatusDone)
                TextViewCompat.setTextAppearance(
                    findViewById(R.id.bookingStatus),
                    R.style.statusTextDone
                )
                findViewById<ImageView>(R.id.dotBookingStatus).setImageResource(R.drawable.dotStatusDone)
                findViewById<Button>(R.id.cancel_detail).isEnabled = false
            }
            else -> {
                findViewById<TextView>(R.id.bookingStatus).text = getString(R.string.bookingStatusOther)
                TextViewCompat.setTextAppearance(
                    findViewById(R.id.bookingStatus),
                    R.style.statusTextOther
                )
                findViewById<ImageView>(R.id.dotBookingStatus).setImageResource(R.drawable.dotStatusOther)
                findViewById<Button>(R.id.cancel_detail).isEnabled = true
                findViewById<Button>(R.id.cancel_detail).show()
            }
        }

        // Dealer icon depends on the dealer's service level
        when (data.dealer_type) {
            "1S" -> findViewById<ImageView>(R.id.dealerTypeIcon).setImageResource(R.drawable.dealerType1S)
            "2S" -> findViewById<ImageView>(R.id.dealerTypeIcon).setImageResource(R.drawable.dealerType2S)
            "3S" -> findViewById<ImageView>(R.id.dealerTypeIcon).setImageResource(R.drawable.dealerType3S)
        }

        // The spinner shown in init stays visible until the first detail arrives and is bound
        // here.
        findViewById<ProgressBar>(R.id.progressBar).hide()
    }

    /**
     * Uses the throttled listener so that rapid taps do not open the cancel screen several times.
     */
    private fun setupCancelButton() {
        findViewById<Button>(R.id.cancel_detail).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // The id is read from the launching intent again; a missing extra defaults to 0
                // and throws, crashing on the click.
                val id = intent.getIntExtra("id", 0)
                if (id == 0) {
                    throw IllegalArgumentException("cannot get id")
                }

                // The activity is started from the SDK's context rather than from this activity,
                // and FLAG_ACTIVITY_NEW_TASK is required when that context is not an Activity.
                val newIntent = Intent(WEBLINK.getInstance().context, BookingCancelActivity::class.java).apply {
                    putExtra(CancelBookingFragment.ARGS.argType, "service-booking")
                    // The cancel screen receives the booking type "service-booking" and the
                    // numeric id converted to text, e.g. 42 becomes "42".
                    putExtra(CancelBookingFragment.ARGS.argId, id.toString())
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                WEBLINK.getInstance().context.startActivity(newIntent)

                // Closing this screen means Back from the cancel flow does not return to the
                // now-stale detail.
                finish()
            }

        })
    }

    /**
     * Tapping anywhere on the toolbar behaves like the Back button.
     */
    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(R.id.weblink_toolbar))
        supportActionBar?.setIcon(R.drawable.toolbarIcon)
        findViewById<Toolbar>(R.id.weblink_toolbar).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }

        })
    }

    private fun init() {
        // The button stays hidden and disabled until bindBookingDetail knows the status, which
        // prevents cancelling before the booking has loaded.
        findViewById<ProgressBar>(R.id.progressBar).show()
        findViewById<Button>(R.id.cancel_detail).hide()
        findViewById<Button>(R.id.cancel_detail).isEnabled = false

        val id = intent.getIntExtra("id", 0)
        if (id == 0) {
            throw IllegalArgumentException("cannot get id")
        }

        // The observer follows the activity lifecycle, so updates stop reaching the views after
        // the activity is destroyed.
        viewModel.serviceBookingDetail.observe(this, Observer {
            bindBookingDetail(it)
        })
        // getDetail runs in a coroutine, and its result reaches the UI only through
        // serviceBookingDetail, never as a return value.
        launch {
            viewModel.getDetail(id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById call. init runs before setupCancelButton,
        // so a bad id fails as soon as the screen opens.
        setContentView(R.layout.activityBookingDetail)

        setupToolbar()
        init()
        setupCancelButton()
    }
}
