/*
 * Shows the cancellation reasons for one booking and submits the chosen one, taking the booking id
 * and type from intent extras under keys built in the companion. On create it loads the reasons
 * through the view model. The state observer fills the adapter when ReasonsLoaded arrives and
 * closes the screen on ReasonSubmitted, while loading and error events drive a spinner dialog and
 * showError. setupRecyclerView has to run before observeState and setupSubmitButton, because both
 * use the lateinit reasonAdapter.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.cancelbooking.model.PostReasonModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.CancelBookingFragment
import unnamed.CancelBookingViewModel
import unnamed.CancelReasonAdapter
import unnamed.ClickThrottleListener
import unnamed.DialogUtils
import unnamed.OffscreenDialogActivity
import unnamed.progressDialog

class BookingCancelActivity : OffscreenDialogActivity() {
    /**
     * Set in setupRecyclerView with the free-text reason field, and read on submit for the
     * selected index and its reason.
     */
    private lateinit var reasonAdapter: CancelReasonAdapter

    private val stateViewModel: CancelBookingViewModel by viewModel()

    companion object {
        // Each extra key is the CancelBookingFragment class name plus a suffix, giving
        // "<name>_type" and "<name>_id".
        val extraKeyPrefix = CancelBookingFragment::class.java.name

        private val typeExtraKey = extraKeyPrefix + "_type"
        fun getTypeExtraKey(): String {
            return typeExtraKey
        }
        val idExtraKey = extraKeyPrefix + "_id"

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_booking_cancel)
        // activity_booking_cancel also holds the USB cancel screen's button.
        findViewById<View>(R.id.btn_submit_cancel).visibility = View.GONE

        setupToolbar()
        setupRecyclerView()
        observeState()
        setupSubmitButton()
        observeLoading("Please wait..")
    }

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.weblink_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setIcon(R.drawable.ic_toolbar_logo)
        }
        toolbar.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }
        })
    }

    private fun setupRecyclerView() {
        reasonAdapter = CancelReasonAdapter(findViewById<EditText>(R.id.EdtOtherReasonCancelBooking))
        findViewById<RecyclerView>(R.id.rv_reason_cancel_booking).apply {
            layoutManager = LinearLayoutManager(this@BookingCancelActivity)
            addItemDecoration(
                DividerItemDecoration(
                    this@BookingCancelActivity,
                    DividerItemDecoration.VERTICAL
                )
            )
            adapter = reasonAdapter
        }
    }

    private fun observeLoading(title: String) {
        val loadingDialog = progressDialog(this, title) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }
        // Hidden until the view model reports loading
        loadingDialog.dismiss()
        // A loading value of true shows the spinner and false hides it, and the same dialog is
        // reused each time rather than rebuilt.
        stateViewModel.loadingStateData.observe(this) {
            if (it) {
                loadingDialog.show()
            } else {
                loadingDialog.dismiss()
            }
        }
        stateViewModel.errorEventData.observe(this) {
            showError(it)
        }
    }

    private fun setupSubmitButton() {
        findViewById<RelativeLayout>(R.id.btn_submit_cancel_booking).setOnClickListener {
            // type may be null and is passed on as it is. A missing id makes the click throw, and
            // with no selection (index below 0) only a toast is shown.
            val type = intent.getStringExtra(typeExtraKey)
            val id = intent.getStringExtra(idExtraKey)
            if (id != null) {
                var reason: String? = null
                if(reasonAdapter.selectedIndex>=0) {
                    // Every index but the last takes that reason's title, and the last takes the
                    // typed text. With four reasons, picking 1 sends the title of reason 1, and
                    // picking 3 sends the field's text.
                    reason = if (reasonAdapter.selectedIndex != reasonAdapter.lastIndex) {
                        reasonAdapter.getReason(reasonAdapter.selectedIndex).title
                    } else {
                        findViewById<EditText>(R.id.EdtOtherReasonCancelBooking).text.toString()
                    }
                    var reasonId: String? = "0"
                    // Inside this branch the index is never -1, so the id always comes from the
                    // selected reason. A null id falls back to "0", just as a null reason falls
                    // back to an empty string.
                    if(reasonAdapter.selectedIndex != -1) {
                        reasonId = reasonAdapter.getReason(reasonAdapter.selectedIndex).id?.toString()
                    }

                    val postReasonModel = PostReasonModel(reasonId ?: "0", reason ?: "")

                    launch { stateViewModel.submitCancelReason(type, id, postReasonModel) }
                } else{
                    DialogUtils.showToast(it, "Pilih alasan terlebih dulu")
                }
            } else {
                throw Exception("ID required")
            }
        }

    }
    private fun observeState() {
        stateViewModel.state.observe(this) {
            when(it) {
                is CancelBookingViewModel.CancelBookingState.ReasonsLoaded -> {
                    reasonAdapter.submitReasons(it.reasons)
                }
                is CancelBookingViewModel.CancelBookingState.ReasonSubmitted -> {
                    // A successful submit closes this screen.
                    finish()
                }
            }
        }
        launch {
            // Loads the reasons for the type extra, which may be null.
            stateViewModel.loadCancelReason(intent.getStringExtra(getTypeExtraKey()))
        }
    }
}
