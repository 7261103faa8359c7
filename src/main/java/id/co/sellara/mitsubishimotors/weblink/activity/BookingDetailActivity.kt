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
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingDetailModel
import kotlinx.coroutines.launch
import unnamed.BookingSummary
import unnamed.CancelBookingFragment
import unnamed.ClickThrottleListener
import unnamed.DrawableIds
import unnamed.LayoutIds
import unnamed.OffscreenDialogActivity
import unnamed.StringIds
import unnamed.StyleIds
import unnamed.ViewIds
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.getViewModel
import unnamed.hide
import unnamed.show

/**
 * Shows one service booking, loaded by the Int "id" extra, and lets the user cancel it. A missing
 * or 0 id throws from onCreate.
 */
class BookingDetailActivity : OffscreenDialogActivity() {
    /**
     * Unsynchronized lazy: the view model is only touched from lifecycle callbacks and UI
     * listeners on the main thread.
     */
    private val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel<BookingSummary> { ViewModelOwner.from(this, this) }.value
    }

    /**
     * Runs on every emission of detailLiveData. The spinner is hidden only here, so it stays up
     * until a detail arrives.
     */
    private fun bindBookingDetail(data: ServiceBookingDetailModel.Data) {
        findViewById<TextView>(ViewIds.brandName).text = data.brand_name
        findViewById<TextView>(ViewIds.plateNumber).text = data.plate_number
        findViewById<TextView>(ViewIds.dealerNickname).text = data.dealer_nickname
        findViewById<TextView>(ViewIds.carYear).text = data.car_year
        findViewById<TextView>(ViewIds.carMachineNo).text = data.car_machine_no
        findViewById<TextView>(ViewIds.carColor).text = data.color
        findViewById<TextView>(ViewIds.serviceDescription).text = data.service_description
        findViewById<TextView>(ViewIds.dealerType).text = data.dealer_type
        findViewById<TextView>(ViewIds.dealerStatus).text = data.dealer_status

        // Joins the two fields with a pipe, e.g. date "X" and time "Y" give "X | Y".
        findViewById<TextView>(ViewIds.bookingDateTime).text = "${data.date} | ${data.time}"

        findViewById<TextView>(ViewIds.dealerAddress).text = data.dealer_address

        findViewById<TextView>(ViewIds.serviceDescription).text = data.service_description
        findViewById<TextView>(ViewIds.serviceComment).text = data.service_comment

        findViewById<TextView>(ViewIds.bookingMessage).text = data.message

        // "history" renders exactly like "done". Unrecognized statuses stay cancellable, like
        // "new".
        when (data.status) {
            "new" -> {
                findViewById<TextView>(ViewIds.bookingStatus).text = getString(StringIds.bookingStatusNew)
                TextViewCompat.setTextAppearance(
                    findViewById(ViewIds.bookingStatus),
                    StyleIds.statusTextNew
                )
                findViewById<ImageView>(ViewIds.dotBookingStatus).setImageResource(DrawableIds.dotStatusNew)
                findViewById<Button>(ViewIds.cancel_detail).isEnabled = true
                findViewById<Button>(ViewIds.cancel_detail).show()
            }
            "done" -> {
                findViewById<ImageView>(ViewIds.dotBookingStatus).hide()

                findViewById<TextView>(ViewIds.bookingStatus).text = getString(StringIds.bookingStatusDone)
                TextViewCompat.setTextAppearance(
                    findViewById(ViewIds.bookingStatus),
                    StyleIds.statusTextDone
                )
                findViewById<ImageView>(ViewIds.dotBookingStatus).setImageResource(DrawableIds.dotStatusDone)
                // Only disabled, not hidden. The button stays hidden from init() unless an earlier
                // emission showed it, in which case it stays visible but greyed out.
                findViewById<Button>(ViewIds.cancel_detail).isEnabled = false
            }
            "cancelled" -> {
                findViewById<TextView>(ViewIds.bookingStatus).text = getString(StringIds.bookingStatusCancelled)
                TextViewCompat.setTextAppearance(
                    findViewById(ViewIds.bookingStatus),
                    StyleIds.statusTextCancelled
                )
                findViewById<ImageView>(ViewIds.dotBookingStatus).setImageResource(DrawableIds.dotStatusCancelled)
                findViewById<Button>(ViewIds.cancel_detail).isEnabled = false
            }
            "history" -> {
                findViewById<ImageView>(ViewIds.dotBookingStatus).hide()

                findViewById<TextView>(ViewIds.bookingStatus).text = getString(StringIds.bookingStatusDone)
                TextViewCompat.setTextAppearance(
                    findViewById(ViewIds.bookingStatus),
                    StyleIds.statusTextDone
                )
                findViewById<ImageView>(ViewIds.dotBookingStatus).setImageResource(DrawableIds.dotStatusDone)
                findViewById<Button>(ViewIds.cancel_detail).isEnabled = false
            }
            else -> {
                findViewById<TextView>(ViewIds.bookingStatus).text = getString(StringIds.bookingStatusOther)
                TextViewCompat.setTextAppearance(
                    findViewById(ViewIds.bookingStatus),
                    StyleIds.statusTextOther
                )
                findViewById<ImageView>(ViewIds.dotBookingStatus).setImageResource(DrawableIds.dotStatusOther)
                findViewById<Button>(ViewIds.cancel_detail).isEnabled = true
                findViewById<Button>(ViewIds.cancel_detail).show()
            }
        }

        // Dealer icon depends on the dealer's service level
        when (data.dealer_type) {
            "1S" -> findViewById<ImageView>(ViewIds.dealerTypeIcon).setImageResource(DrawableIds.dealerType1S)
            "2S" -> findViewById<ImageView>(ViewIds.dealerTypeIcon).setImageResource(DrawableIds.dealerType2S)
            "3S" -> findViewById<ImageView>(ViewIds.dealerTypeIcon).setImageResource(DrawableIds.dealerType3S)
        }

        findViewById<ProgressBar>(ViewIds.progressBar).hide()
    }

    private fun setupCancelButton() {
        findViewById<Button>(ViewIds.cancel_detail).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // Read again at click time. 0 is the getIntExtra default, so it means the extra is
                // absent.
                val id = intent.getIntExtra("id", 0)
                if (id == 0) {
                    throw IllegalArgumentException("cannot get id")
                }

                // Started from the WEBLINK context rather than this activity. A context that is
                // not an Activity needs FLAG_ACTIVITY_NEW_TASK to start one.
                val newIntent = Intent(WEBLINK.getInstance().context, BookingCancelActivity::class.java).apply {
                    putExtra(CancelBookingFragment.ARGS.argType, "service-booking")
                    // The cancel screen receives the id as a String, not an Int.
                    putExtra(CancelBookingFragment.ARGS.argId, id.toString())
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                WEBLINK.getInstance().context.startActivity(newIntent)

                // Closes the detail screen so it is not left behind the cancel flow.
                finish()
            }

        })
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById<Toolbar>(ViewIds.weblink_toolbar))
        supportActionBar?.setIcon(DrawableIds.toolbarIcon)
        findViewById<Toolbar>(ViewIds.weblink_toolbar).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }

        })
    }

    private fun init() {
        // Start state: spinner visible, cancel hidden and disabled until a status is bound.
        findViewById<ProgressBar>(ViewIds.progressBar).show()
        findViewById<Button>(ViewIds.cancel_detail).hide()
        findViewById<Button>(ViewIds.cancel_detail).isEnabled = false

        val id = intent.getIntExtra("id", 0)
        // Throwing here aborts onCreate before setupCancelButton runs.
        if (id == 0) {
            throw IllegalArgumentException("cannot get id")
        }

        viewModel.serviceBookingDetail.observe(this, Observer {
            bindBookingDetail(it)
        })
        launch {
            viewModel.getDetail(id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LayoutIds.activityBookingDetail)

        setupToolbar()
        init()
        setupCancelButton()
    }
}
