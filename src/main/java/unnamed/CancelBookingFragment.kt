/*
 * Shows a list of reasons for cancelling a booking and sends the chosen one to the view model.
 * onViewCreated builds the adapter around the free-text field, registers observers, then starts
 * loading reasons for the page type from the arguments. ReasonsLoaded fills the adapter. A submit
 * click builds a PostReasonModel and calls submitCancelReason. ReasonSubmitted logs analytics
 * events and finishes the activity, while loadingStateData enables or disables the submit button.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import id.co.sellara.mitsubishimotors.features.cancelbooking.model.PostReasonModel
import kotlinx.android.synthetic.main.fragment_cancel_booking.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class CancelBookingFragment : BaseVmFragment<CancelBookingViewModel>() {

    /**
     * Created in setupRecyclerView. The state observer and the click listener both read it, and it
     * is lateinit, so reading it before setup throws.
     */
    private lateinit var reasonAdapter: CancelReasonAdapter

    companion object {
        val CLASS_NAME = CancelBookingFragment::class.java.name

        /**
         * Bundle keys are prefixed with the class name, so they read as the fully qualified class
         * name followed by "_type" or "_id".
         */
        val ARG_TYPE = "${CLASS_NAME}_type"
        val ARG_ID = "${CLASS_NAME}_id"

        /** The argument keys, tag and factory under the names the screens that open this form use. */
        val ARGS get() = this
        val argType get() = ARG_TYPE
        val argId get() = ARG_ID
        val className get() = CLASS_NAME
        fun getPageTypeKey() = ARG_TYPE
        fun getBookingIdKey() = ARG_ID

        /**
         * A null Bundle leaves arguments null. The page type is then null and the booking id falls
         * back to "0" on submit.
         */
        fun newInstance(args: Bundle?): BaseFragment {
            return CancelBookingFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.fragment_cancel_booking, container, false)

    /**
     * Koin resolves the view model lazily, on first access.
     */
    override val viewModel: CancelBookingViewModel by viewModel()

    override fun onResume() {
        super.onResume()
        trackScreen(R.string.cancel_booking, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter has to exist before observeState, because a ReasonsLoaded state calls
        // submitReasons on it.
        setupRecyclerView()
        observeState()
        showProgress("Please wait..")
        setupSubmitClick()
    }

    private fun setupRecyclerView() {
        reasonAdapter = CancelReasonAdapter(EdtOtherReasonCancelBooking)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(
            DividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL
            )
        )
        recyclerView.adapter = reasonAdapter
    }

    private fun setupSubmitClick() {
        btnSubmitCancelBooking.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View?) {
                val type = arguments?.getString(ARG_TYPE)
                // A missing id is sent as "0" rather than null.
                val id = arguments?.getString(ARG_ID) ?: "0"

                // When the last row is selected, the reason text comes from
                // EdtOtherReasonCancelBooking instead of a reason title. With no selection (-1)
                // the title is empty.
                val reasonTitleStr = if (reasonAdapter.selectedIndex != reasonAdapter.lastIndex) {
                    if (reasonAdapter.selectedIndex != -1) {
                        reasonAdapter.getReason(reasonAdapter.selectedIndex).title
                    } else {
                        ""
                    }
                } else {
                    EdtOtherReasonCancelBooking.text.toString()
                }

                // The id is taken from the selected row even when that row is the free-text one. A
                // null id or no selection gives "0".
                val reasonIdStr = if (reasonAdapter.selectedIndex != -1) {
                    reasonAdapter.getReason(reasonAdapter.selectedIndex).id?.toString() ?: "0"
                } else {
                    "0"
                }

                // A null title from the reason model is sent as an empty string.
                val param = PostReasonModel(reasonIdStr, reasonTitleStr ?: "")

                // The outcome is not handled here. It comes back through state as ReasonSubmitted,
                // which onReasonStateChanged handles.
                launch {
                    viewModel.submitCancelReason(type, id, param)
                }
            }
        })
    }

    private fun observeState() {
        viewModel.run {
            // Bound to the view lifecycle, so updates stop once the view is destroyed.
            state.observe(viewLifecycleOwner) { onReasonStateChanged(it) }

            // Loading starts after the state observer is registered, so ReasonsLoaded reaches
            // onReasonStateChanged.
            launch {
                viewModel.loadCancelReason(arguments?.getString(ARG_TYPE))
            }
            loadingStateData.observe(this@CancelBookingFragment.viewLifecycleOwner) {onSubmitStateChanged(it)}
        }
    }

    private fun onReasonStateChanged(state: CancelBookingViewModel.CancelBookingState) {
        // Any state other than these two is ignored here.
        when (state) {
            is CancelBookingViewModel.CancelBookingState.ReasonsLoaded -> {
                reasonAdapter.submitReasons(state.reasons)
            }
            is CancelBookingViewModel.CancelBookingState.ReasonSubmitted -> {

                // Analytics run before finish, while the adapter selection and the edit text can
                // still be read.
                submitCancel()
                activity?.finish()
            }
        }
    }

    private fun onSubmitStateChanged(data: Boolean) {
        // The submit button stays disabled while a request is loading
        if (data) {
            btnSubmitCancelBooking.isEnabled = false
        } else {
            btnSubmitCancelBooking.isEnabled = true
        }
    }

    /**
     * Adds the fixed page name, the reason and UserSession.userId to the event. Only submitCancel
     * calls this, for page types other than "test-drive".
     */
    private fun trackCancelReason(cancelReason: String?) {
        setTdLogEvent("t107030_mymitsubishiapp_servicebookingcancel") {
            add("current_page" to "Cancel Booking")
            add("cancel_reason" to cancelReason)
            add("user_id" to UserSession.userId)
        }
    }

    /**
     * Opens the login deep link through openUrl with its flag set to true, then finishes the host
     * activity.
     */
    override fun onAction() {
        openUrl("sellara://login", true)
        activity?.finish()
    }

    /**
     * Derives the reason title in the same way as the submit click. If getReason throws for the
     * selected index, it falls back to the title of the first reason.
     */
    private fun submitCancel() {
        val type = arguments?.getString(ARG_TYPE)

        val reasonTitleStr = if (reasonAdapter.selectedIndex != reasonAdapter.lastIndex) {
            try {
                if (reasonAdapter.selectedIndex != -1) {
                    reasonAdapter.getReason(reasonAdapter.selectedIndex).title
                } else {
                    ""
                }
            } catch (ex: Exception) {
                reasonAdapter.getReason(0).title
            }
        } else {
            EdtOtherReasonCancelBooking.text.toString()
        }

        // A "test-drive" type logs only this event. Every other type, including a null one, first
        // sends the trackCancelReason event.
        val eventName = if (type == "test-drive") {
            "Book Test Drive - Cancel"
        } else {
            trackCancelReason(reasonTitleStr)
            "Service Booking - Cancel"
        }
        setMoengageLogEvent(eventName) {
            // Both event names report the same current_page value.
            add("current_page" to "Book Test Drive Detail")
            add("success_status" to true)
            add("cancel_reason" to reasonTitleStr)
        }
    }
}
