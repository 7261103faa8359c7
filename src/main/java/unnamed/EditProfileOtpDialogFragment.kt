/*
 * Shows a one-time-password result dialog whose layout depends on a dialog type and a delivery
 * channel passed in its arguments bundle. newInstance stores the bundle. onViewCreated copies the
 * bundle's strings into fields, then updateForDialogType sets the icon, the text and which views
 * are visible, and setupButtons attaches the click handlers. The resend handlers pass the stored
 * phone string and a channel name to ActivationCodeViewModel. The other buttons dismiss the
 * dialog, and some also finish the hosting activity. All view work goes through requireView(), so
 * it can only run between onCreateView and onDestroyView.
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

class EditProfileOtpDialogFragment : BaseDialogFragment() {

    companion object {

        /**
         * Callers supply every key read in onViewCreated; a missing key leaves the matching field
         * null rather than failing.
         */
        fun newInstance(bundle: Bundle): EditProfileOtpDialogFragment {
            val fragment = EditProfileOtpDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    // View model shared with the hosting activity
    private val viewModel: ActivationCodeViewModel by lazy(LazyThreadSafetyMode.NONE) {
        // Resolved on first access. LazyThreadSafetyMode.NONE skips locking, and requireActivity()
        // inside the owner lambda throws if the fragment is detached at that moment.
        getViewModel(
            null,
            null,
            { ViewModelOwner.from(requireActivity(), requireActivity()) },
            ActivationCodeViewModel::class,
            null
        )
    }

    /**
     * Subtitle text for the expired, invalid and suspended layouts; a null value is rendered as
     * the text "null" by toString().
     */
    private var otpMessage: String? = null
    /**
     * Sent as the phone argument of resendOtpCode; a null value becomes the string "null".
     */
    private var otpString: String? = null
    /**
     * OTP_SUSPENDED, OTP_INVALID, OTP_SUCCESS or OTP_EXPIRED selects a layout; any other value,
     * including null, leaves the inflated layout unchanged.
     */
    private var dialogType: String? = null
    /**
     * Current channel: whatsapp, email or sms selects the expired-state buttons, and the two
     * switch buttons overwrite it before resending.
     */
    private var inputType: String? = null
    /**
     * Must run after the view exists, because each lookup uses requireView(). Handlers are set on
     * every button whether or not updateForDialogType made it visible.
     */
    private fun setupButtons() {
        requireView().findViewById<Button>(R.id.btnCancel).setOnClickListener {
            onCloseClick(it)
        }
        requireView().findViewById<Button>(R.id.btnSend).setOnClickListener {
            onSendClick(it)
        }
        requireView().findViewById<Button>(R.id.btnFinish).setOnClickListener {
            onFinishClick(it)
        }
        val btnSuccess = requireView().findViewById<Button>(R.id.btn_success)
        btnSuccess.setOnClickListener(object:ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                dismiss()
            }

        })
        val btnSms = requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms_expired)
        btnSms.setOnClickListener(object :ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                dismiss()
                // Assigned before the call so the request, and any later read of the field, use
                // the sms channel instead of the one from the arguments.
                inputType = "sms"
                viewModel.resendOtpCode(phone = otpString.toString(), otpType = inputType.toString())
            }

        })
        // This button and the email button behave the same: both close the dialog and end the
        // hosting activity, and activity?.finish() does nothing once the fragment is detached.
        val btnSmsWa = requireView().findViewById<Button>(R.id.btn_dialog_switch_to_wa_sms)
        btnSmsWa.setOnClickListener(object :ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                dismiss()
                activity?.finish()
            }

        })
        val btnEmail = requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email)
        btnEmail.setOnClickListener(object :ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                dismiss()
                activity?.finish()
            }

        })
        val btnWa = requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa_expired)
        btnWa.setOnClickListener(object :ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                dismiss()
                // Mirrors the sms button, using the whatsapp channel.
                inputType = "whatsapp"
                viewModel.resendOtpCode(phone = otpString.toString(), otpType = inputType.toString())
            }

        })
    }

    /**
     * Called once from onViewCreated, before setupButtons, so the layout is fixed from the
     * arguments and is not recomputed when inputType changes later.
     */
    private fun updateForDialogType() {
        Logger.d(">>>> DialogOtpResponse "+inputType)
        when (dialogType) {
            "OTP_SUSPENDED" -> {
                showSuspendedOtp()
            }

            "OTP_INVALID" -> {
                showInvalidOtp()
            }

            "OTP_SUCCESS" -> {
                showSuccess()
            }

            "OTP_EXPIRED" -> {
                // The expired state swaps the regular other-method container for the expired one
                // before the channel-specific buttons are set.
                val llOtherMethod = requireView().findViewById<LinearLayout>(R.id.container_choose_other_method_expired)
                llOtherMethod.show()
                val llOtpButton = requireView().findViewById<LinearLayout>(R.id.container_choose_other_method)
                llOtpButton.hide()

                // The channel names match the strings the switch buttons write; an unknown or null
                // inputType skips this step and keeps the inflated buttons.
                when(inputType) {
                    "whatsapp" -> { showWhatsappOtpOptions() }

                    "email" -> { showEmailOtpOptions() }

                    "sms" -> { showSmsOtpOptions() }

                }

                // Runs after the channel setup, so any view that both touch, such as
                // container_choose_other_method, ends in the state set here.
                showExpiredOtp()
            }
        }

    }

    /**
     * Expired layout: failure icon and the subtitle shown with otpMessage; among the button
     * groups, only the resend container and the other-method row are visible.
     */
    private fun showExpiredOtp() {
        requireView().findViewById<ImageView>(R.id.ivTopIcon)
            .setImageDrawable(
                context?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.ic_otp_failed
                    )
                }
            )

        requireView().findViewById<TextView>(R.id.tvTitle).text = "Expired OTP"
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).show()
        requireView().findViewById<RelativeLayout>(R.id.container_button_success).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_resend_otp).show()
        requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_button_back).hide()
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).show()
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).text = otpMessage.toString()

    }

    /**
     * The invalid layout keeps only the re-input container and hides the other-method row.
     */
    private fun showInvalidOtp() {
        requireView().findViewById<ImageView>(R.id.ivTopIcon)
            .setImageDrawable(
                context?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.ic_otp_failed
                    )
                }
            )
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Invalid OTP"
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).show()
        requireView().findViewById<RelativeLayout>(R.id.container_button_success).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_resend_otp).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp).show()
        requireView().findViewById<RelativeLayout>(R.id.container_button_back).hide()
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).hide()

        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).text = otpMessage.toString()
    }

    /**
     * The success layout hides the subtitle, so otpMessage is not shown, and exposes only the
     * success button, whose handler just dismisses.
     */
    private fun showSuccess() {
        requireView().findViewById<ImageView>(R.id.ivTopIcon)
            .setImageDrawable(
                context?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.ic_otp_success
                    )
                }
            )
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Login Berhasil"
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_button_success).show()
        requireView().findViewById<RelativeLayout>(R.id.container_resend_otp).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_button_back).hide()
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).hide()

    }

    /**
     * The suspended layout reuses the invalid title and the failure icon but shows only the back
     * container.
     */
    private fun showSuspendedOtp() {
        requireView().findViewById<ImageView>(R.id.ivTopIcon)
            .setImageDrawable(
                context?.let {
                    ContextCompat.getDrawable(
                        it,
                        R.drawable.ic_otp_failed
                    )
                }
            )
        requireView().findViewById<TextView>(R.id.tvTitle).text = "Invalid OTP"
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).show()
        requireView().findViewById<RelativeLayout>(R.id.container_button_success).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_resend_otp).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp).hide()
        requireView().findViewById<RelativeLayout>(R.id.container_button_back).show()
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).hide()

        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog).text = otpMessage.toString()
    }

    /**
     * For email, the WA/SMS switch stays visible, and every per-channel switch and the helper text
     * are hidden.
     */
    private fun showEmailOtpOptions() {
        requireView().findViewById<Button>(R.id.btn_dialog_switch_to_wa_sms).show()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email).hide()
        requireView().findViewById<TextView>(R.id.textView12_dialog).hide()
    }

    /**
     * For sms, the expired WhatsApp switch is the only button shown, so the resend can go through
     * WhatsApp.
     */
    private fun showSmsOtpOptions() {
        requireView().findViewById<LinearLayout>(R.id.container_choose_other_method).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa_expired).show()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms_expired).hide()
        requireView().findViewById<TextView>(R.id.textView12_dialog).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_to_wa_sms).hide()
    }

    /**
     * For whatsapp, the expired SMS switch is the only switch shown, the counterpart of
     * showSmsOtpOptions.
     */
    private fun showWhatsappOtpOptions() {
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms_expired).show()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa_expired).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_wa).hide()
        requireView().findViewById<Button>(R.id.btn_dialog_switch_to_wa_sms).hide()
    }

    private fun onCloseClick(view: View) {
        dismiss()
    }

    /**
     * Dismisses first, then resends to otpString on the current inputType.
     */
    private fun onSendClick(view: View) {
        dismiss()
        viewModel.resendOtpCode(otpString.toString(), inputType.toString())
    }

    /**
     * Ends both the dialog and the hosting activity; activity is null once detached, and then
     * finish is skipped.
     */
    private fun onFinishClick(view: View) {
        dismiss()
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.cpd_dialog_otp_fragment, container, false)

    /**
     * The fields must be filled before updateForDialogType reads dialogType, inputType and
     * otpMessage, and the view must already exist, which it does here.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        otpString = arguments?.getString("OTP_STRING")
        dialogType = arguments?.getString("DIALOG_TYPE")
        inputType = arguments?.getString("INPUT_TYPE")
        arguments?.getString("INPUT_TOKEN_OTP")
        otpMessage = arguments?.getString("OTP_MESSAGE")

        updateForDialogType()
        setupButtons()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
