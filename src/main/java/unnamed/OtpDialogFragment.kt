/*
 * Shows an OTP result dialog whose look depends on string arguments. onViewCreated copies the
 * argument bundle into fields. showDialogByType then picks a state method that sets the icon,
 * title, subtitle and which button containers are visible. setupButtons wires every button. Each
 * button dismisses the dialog and then resends the code through the shared OTP view model, opens
 * the sliding information screen via the injected router, or finishes the host activity. The
 * arguments must be read first, because both the state and the button code use those fields.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OtpDialogFragment: BaseDialogFragment() {

    /**
     * Passed unchanged as the first argument to every resendOtp call; a missing value is sent as
     * the text "null", because toString() on a null String gives "null".
     */
    private var otpString: String? = null
    private var otpMessage: String? = null
    private var dialogType: String? = null
    private var username: String? = null
    /**
     * Decides which channel-switch buttons an expired-OTP dialog shows, and is overwritten with
     * "sms" or "whatsapp" when the user switches channel before resending.
     */
    private var inputType: String? = null // email sms whatsapp

    /**
     * Token handed to the router when the success button is pressed; a null token is sent as an
     * empty string.
     */
    private var inputTokenOtp: String? = null


    /**
     * Inserted verbatim into the wait title and never parsed, so a missing value leaves an empty
     * gap before "Menit".
     */
    private var waitTime: String? = null

    /**
     * Resolved lazily from Koin with inject(); it is used only to open the sliding information
     * screen after success.
     */
    private val sharedViewModel: NavigationRouter by inject()

    /**
     * sharedViewModel() scopes this view model to the host activity, so resend requests go to the
     * instance shared with the activity rather than one owned by this dialog.
     */
    private val otpViewModel: OtpValidationRegisterViewModel by sharedViewModel()

    companion object Factory {
        // Callers pass a Bundle keyed by the strings read in onViewCreated, such as DIALOG_TYPE
        // and INPUT_TYPE; keeping them as fragment arguments preserves them when the fragment is
        // re-created.
        fun newInstance(bundle: Bundle) = OtpDialogFragment().apply {
            arguments = bundle
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.dialog_otp, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Every field is refilled here before any state or listener code reads it; a missing key
        // leaves the field null.
        otpString = arguments?.getString("OTP_STRING")
        otpMessage = arguments?.getString("OTP_MESSAGE")
        dialogType = arguments?.getString("DIALOG_TYPE")
        username = arguments?.getString("USERNAME")
        inputType = arguments?.getString("INPUT_TYPE")
        inputTokenOtp = arguments?.getString("INPUT_TOKEN_OTP")
        waitTime = arguments?.getString("WAIT_TIME")

        // Initialize components
        showDialogByType()

        // Listeners are attached to all buttons, whichever ones the chosen state left visible.
        setupButtons()
    }

    private fun setupButtons() {
        // Cancel button
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            dismiss()
        }
        // Resend OTP button
        requireView().findViewById<Button>(R.id.btn_resend).setOnClickListener {
            // Resends over the channel the dialog was opened with, unlike the two switch buttons
            // below, which overwrite inputType first.
            dismiss()
            otpViewModel.resendOtp(otpString.toString(), username.toString(), inputType.toString())
        }

        // Close button
        requireView().findViewById<Button>(R.id.btn_close).setOnClickListener {
            dismiss()
            // Closing ends the whole host activity, not just the dialog.
            activity?.finish()
        }
        // Success button
        requireView().findViewById<Button>(R.id.btn_success).setOnClickListener(object: ClickThrottleListener() {
            override fun onThrottledClick(input: View) {
                dismiss()
                // context is null once the fragment is detached, and then navigation is skipped.
                context?.let {
                    sharedViewModel.openSlidingInformation(it, inputTokenOtp.orEmpty())
                }
            }
        })

        // Resend OTP via SMS
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(input: View) {
                dismiss()
                // Overwriting the field means this request and any later resend from this fragment
                // use the new channel.
                inputType = "sms"
                otpViewModel.resendOtp(otpString.toString(), username.toString(), inputType.toString())
            }
        })
        // Resend OTP via WhatsApp
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(input: View) {
                dismiss()
                inputType = "whatsapp"
                otpViewModel.resendOtp(otpString.toString(), username.toString(), inputType.toString())
            }
        })

        // LOGIC SWITCH TO SMS/WA
        requireView().findViewById<Button>(R.id.btn_dialog_switch_to_wa_sms).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(input: View) {
                // Both of these switch buttons only dismiss and finish the activity; no resend
                // request is made from this dialog.
                dismiss()
                activity?.finish()
            }
        })

        // LOGIC SWITCH TO EMAIL
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(input: View) {
                dismiss()
                activity?.finish()
            }
        })
    }


    private fun showDialogByType() {
        // Unknown or missing dialog types match no branch, leaving every view at its layout
        // default. For example, "OTP_EXPIRED" with inputType "sms" hides the SMS button, shows the
        // email and WhatsApp buttons, and then reveals the container that holds them.
        when(dialogType) {
            "OTP_SUSPENDED" -> showInvalidOtpSuspendedState()
            "OTP_INVALID" -> showInvalidOtpState()
            "OTP_SUCCESS" -> showSuccessState()
            "OTP_EXPIRED" -> {
                // The switch buttons are configured before showExpiredOtpState shows their
                // container; an unrecognised inputType leaves those buttons at their layout
                // defaults.
                when(inputType) {
                    "sms" -> showSmsSwitchState()
                    "email" -> showEmailSwitchState()
                    "whatsapp" -> showWhatsappSwitchState()
                }
                showExpiredOtpState()
            }
            "OTP_SUSPENDED_VALIDATION" -> showWaitState()
        }
    }

    private fun showExpiredOtpState() {
        // The drawable is loaded only while a context exists; otherwise setImageDrawable receives
        // null and the icon is cleared.
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_otp_expired) })
        requireView().findViewById<TextView>(R.id.tv_title).setText("Expired OTP")
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).visible()
        requireView().findViewById<RelativeLayout>(R.id.container_button_success).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_resend_otp).visible()
        requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_button_back).gone()
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).visible()
        // The subtitle is made visible above and filled last; a null otpMessage shows as empty
        // text.
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).setText(otpMessage)
    }

    /**
     * Differs from the suspended variant only in showing the re-input container instead of the
     * back container.
     */
    private fun showInvalidOtpState() {
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_otp_expired) })
        requireView().findViewById<TextView>(R.id.tv_title).setText("Invalid OTP")
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).visible()
        requireView().findViewById<RelativeLayout>(R.id.container_button_success).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_resend_otp).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp).visible()
        requireView().findViewById<RelativeLayout>(R.id.container_button_back).gone()
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).gone()
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).setText(otpMessage)
    }

    /**
     * This is the only state that hides the subtitle, leaving otpMessage unused, and the only one
     * that shows the success button container.
     */
    private fun showSuccessState() {
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_success) })
        requireView().findViewById<TextView>(R.id.tv_title).setText("Registrasi Berhasil")
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_button_success).visible()
        requireView().findViewById<RelativeLayout>(R.id.container_resend_otp).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_button_back).gone()
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).gone()
    }

    private fun showInvalidOtpSuspendedState() {
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_otp_expired) })
        requireView().findViewById<TextView>(R.id.tv_title).setText("Invalid OTP")
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).visible()
        requireView().findViewById<RelativeLayout>(R.id.container_button_success).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_resend_otp).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_button_back).visible()
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).gone()
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).setText(otpMessage)
    }

    private fun showWaitState() {
        // With waitTime "5" the title reads "Mohon Menunggu 5 Menit".
        val messageTime = waitTime.orEmpty()
        requireView().findViewById<ImageView>(R.id.iv_icon).setImageDrawable(context?.let { ContextCompat.getDrawable(it, R.drawable.ic_wait) })
        requireView().findViewById<TextView>(R.id.tv_title).setText("Mohon Menunggu $messageTime Menit")
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).visible()
        requireView().findViewById<RelativeLayout>(R.id.container_button_success).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_resend_otp).gone()
        requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp).gone()
        // Only this state relabels btn_close; every other state keeps the layout's label.
        requireView().findViewById<Button>(R.id.btn_close).setText("Tutup")
        requireView().findViewById<RelativeLayout>(R.id.container_button_back).visible()
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).gone()
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).setText(otpMessage)
    }

    // SWITCH CONTAINER
    private fun showEmailSwitchState() {
        // For an email OTP the three per-channel buttons and their label are hidden, leaving only
        // the single button that finishes the activity.
        requireView().findViewById<Button>(R.id.btn_dialog_switch_to_wa_sms).visible()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms).gone()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa).gone()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email).gone()
        requireView().findViewById<TextView>(R.id.textView12_dialog).gone()
    }

    private fun showSmsSwitchState() {
        // Each per-channel state hides the button for the current channel and shows the other two
        // channels plus their label textView12_dialog.
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms).gone()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email).visible()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa).visible()
        requireView().findViewById<TextView>(R.id.textView12_dialog).visible()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_to_wa_sms).gone()
    }
    private fun showWhatsappSwitchState() {
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms).visible()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email).visible()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa).gone()
        requireView().findViewById<TextView>(R.id.textView12_dialog).visible()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_to_wa_sms).gone()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }


}
