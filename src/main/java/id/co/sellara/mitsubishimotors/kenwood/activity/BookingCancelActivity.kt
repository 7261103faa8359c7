/*
 * Lets the user pick a reason for cancelling a booking and sends it through
 * CancelBookingViewModel. onCreate hides a button, sets up the toolbar and the reason list, starts
 * observing state and loading reasons for the booking type from the intent, attaches the submit
 * handler, and then links a progress dialog and error messages to the view model. Loaded reasons
 * reach the adapter through a ReasonsLoaded state, and a ReasonSubmitted state closes the screen.
 * The intent extras are read with keys that the companion object builds from
 * CancelBookingFragment's class name.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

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
import unnamed.AlertUtils
import unnamed.CancelBookingFragment
import unnamed.CancelBookingViewModel
import unnamed.CancelBookingViewModel.CancelBookingState
import unnamed.CancelReasonAdapter
import unnamed.ClickThrottleListener
import unnamed.ResultEvent
import unnamed.UsbAccessoryActivity
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.getViewModel
import unnamed.showProgressDialog

class BookingCancelActivity : UsbAccessoryActivity() {

    /**
     * Created on first access with no locking, which is fine while only main-thread lifecycle code
     * touches it. The owner passed to Koin is this activity, so the instance is tied to this
     * screen.
     */
    private val viewModel: CancelBookingViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(this, this) }, CancelBookingViewModel::class, null)
    }

    /**
     * Assigned in setupRecycler, which onCreate calls before observeState. A ReasonsLoaded state,
     * or a submit click, arriving before that assignment would fail on this uninitialized
     * property.
     */
    private lateinit var reasonAdapter: CancelReasonAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_booking_cancel)
        // activity_booking_cancel also holds the WebLink cancel screen's button.
        findViewById<View>(R.id.btn_submit_cancel_booking).visibility = View.GONE

        setupToolbar()
        setupRecycler()
        observeState()
        setupCancelButton()
        showLoading("Please wait..")
    }

    private fun setupToolbar() {
        setSupportActionBar(findViewById(R.id.weblink_toolbar))
        supportActionBar?.setIcon(R.drawable.toolbar_icon)
        findViewById<Toolbar>(R.id.weblink_toolbar).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })
    }

    private fun setupRecycler() {
        reasonAdapter = CancelReasonAdapter(findViewById(R.id.EdtOtherReasonCancelBooking))
        findViewById<RecyclerView>(R.id.reason_recycler_view).run {
            layoutManager = LinearLayoutManager(this@BookingCancelActivity)
            addItemDecoration(DividerItemDecoration(this@BookingCancelActivity, DividerItemDecoration.VERTICAL))
            adapter = reasonAdapter
        }
    }

    private fun showLoading(message: String) {
        val dialog = showProgressDialog(this, message) {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }

        // The dialog is dismissed right after it is created, so it starts hidden and appears only
        // when the loading data reports true.
        dialog.dismiss()

        viewModel.getLoadingStateData().observe(this) { isLoading ->
            toggleProgress(dialog, isLoading)
        }

        // Every error event is passed to showMessage without filtering.
        viewModel.getErrorEventData().observe(this) { uiEvent ->
            handleUiEvent(uiEvent)
        }
    }

    private fun toggleProgress(dialog: ProgressDialog, isLoading: Boolean) {
        if (isLoading) dialog.show() else dialog.dismiss()
    }

    private fun handleUiEvent(event: ResultEvent) {
        showMessage(event)
    }

    private fun setupCancelButton() {
        findViewById<RelativeLayout>(R.id.btn_submit_cancel).setOnClickListener { v ->
            onSubmit(v)
        }
    }

    private fun observeState() {
        viewModel.state.observe(this) { state ->
            handleViewState(state)
        }

        launch {
            // The booking type comes from the intent extra stored under getTypeKey(). If that
            // extra is missing, getStringExtra returns null and null is passed on.
            viewModel.loadCancelReason(intent.getStringExtra(getTypeKey()))
        }
    }

    private fun handleViewState(state: CancelBookingState?) {
        // Only two states cause an action: ReasonsLoaded fills the list, and ReasonSubmitted
        // finishes the activity. A null state does nothing.
        when (state) {
            is CancelBookingState.ReasonsLoaded -> reasonAdapter.submitReasons(state.reasons)
            is CancelBookingState.ReasonSubmitted -> finish()
            null -> {}
        }
    }

    private fun onSubmit(v: android.view.View) {
        val bookingType = intent.getStringExtra(getTypeKey())
        // A missing booking id throws when submit is pressed. A missing type is passed on as null.
        val bookingId = intent.getStringExtra(idExtraKey)
            ?: throw Exception("ID required")

        // A negative selectedIndex means no reason has been picked yet, so an alert is shown
        // instead of submitting.
        if (reasonAdapter.selectedIndex >= 0) {
            // Selecting the adapter's last index means the reason is typed into the edit field
            val isOtherSelected = reasonAdapter.selectedIndex == reasonAdapter.lastIndex

            // For example, with four reasons lastIndex is 3. Choosing index 3 sends the typed
            // text, and choosing index 1 sends the title of reason 1.
            val reason = if (isOtherSelected) {
                findViewById<EditText>(R.id.EdtOtherReasonCancelBooking).text.toString()
            } else {
                if (reasonAdapter.selectedIndex != -1) reasonAdapter.getReason(reasonAdapter.selectedIndex).title else ""
            }

            // The id of the selected reason becomes a string. A null id becomes "0" on the next
            // line.
            val reasonId = (if (reasonAdapter.selectedIndex != -1) reasonAdapter.getReason(reasonAdapter.selectedIndex).id?.toString() else "0")

            // Null values are replaced by "0" for the id and an empty string for the reason, so
            // PostReasonModel always receives non-null strings.
            val postModel = PostReasonModel(reasonId ?: "0", reason ?: "")

            launch {
                viewModel.submitCancelReason(bookingType, bookingId, postModel)
            }
        } else {
            AlertUtils.showAlert(v, "Pilih alasan terlebih dulu")
        }
    }

    /**
     * Callers must put their extras under these exact keys, the fragment class name plus "_type"
     * or "_id", or this screen reads null. Only the type key is exposed outside this class.
     */
    companion object {
        val reasonClassName: String = CancelBookingFragment::class.java.name
        private val typeExtraKey: String = reasonClassName + "_type"
        private val idExtraKey: String = reasonClassName + "_id"
        fun getTypeKey() = typeExtraKey
    }
}
