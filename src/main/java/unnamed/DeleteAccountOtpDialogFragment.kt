/*
 * Shows the result of an account-deletion OTP check as one of four layouts chosen by the
 * DIALOG_TYPE argument: suspended, invalid, success or expired. onViewCreated reads the bundle
 * into fields. showStateForDialogType then toggles which containers, buttons and texts are
 * visible, and only after that does bindButtonListeners attach handlers to every button, shown or
 * not. inputType is shared state: it picks the expired-state options, and the channel buttons
 * overwrite it before resendOtp sends it to the activity-scoped ProfileViewModel. The success
 * button clears preferences and the session before opening the login link.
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
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class DeleteAccountOtpDialogFragment : BaseDialogFragment() {

    /**
     * Subtitle text for the failure states; it is read from OTP_MESSAGE and not changed
     * afterwards.
     */
    private var otpMessage: String? = null
    private var dialogType: String? = null
    /**
     * Current OTP delivery channel ("sms", "email" or "whatsapp" in the branches below); the
     * switch buttons replace it before each resend.
     */
    private var inputType: String? = null
    /**
     * sharedViewModel takes the ViewModel from the host activity's store, so resend and restore
     * calls reach the same instance the activity uses.
     */
    private val viewModel by sharedViewModel<ProfileViewModel>()
    /**
     * Koin resolves this lazily on first use; only the success button uses it, to clear the
     * session.
     */
    private val sessionManager: NavigationRouter by inject()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_otp_delete_account, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Ambil data dari Bundle
        val otpCode = arguments?.getString("OTP_STRING")
        // Both fields must be set before showStateForDialogType runs, because it branches on them.
        dialogType = arguments?.getString("DIALOG_TYPE")
        inputType = arguments?.getString("INPUT_TYPE")
        val tokenOtp = arguments?.getString("INPUT_TOKEN_OTP").toString()
        otpMessage = arguments?.getString("OTP_MESSAGE")

        // Jalankan fungsionalitas utama
        showStateForDialogType()
        // Binding runs after the state is drawn but covers every button id, so each id must exist
        // in the inflated layout or the listener call fails on a null view.
        bindButtonListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


    /**
     * Only closes the dialog; nothing is resent and inputType is unchanged.
     */
    private fun onDismissClick(view: View) {
        dismiss()
    }

    /**
     * Resends on the same channel; if INPUT_TYPE was absent, toString turns the null into the text
     * "null", and that is what resendOtp receives.
     */
    private fun onResendClick(view: View) {
        dismiss()
        viewModel.resendOtp(inputType.toString())

    }

    /**
     * Closes the dialog and also finishes the host activity; it is wired to the back button, which
     * only the suspended state shows.
     */
    private fun onCloseClick(view: View) {
        dismiss()
        activity?.finish()
    }

    private fun bindButtonListeners() {
        requireView().findViewById<Button>(R.id.btn_reinput_otp_delete_account).setOnClickListener {
            onDismissClick(it)
        }

        requireView().findViewById<Button>(R.id.btn_resend_otp_delete_account).setOnClickListener {
            onResendClick(it)
        }
        requireView().findViewById<Button>(R.id.btn_back_delete_account).setOnClickListener {
            onCloseClick(it)
        }
        // Unlike the three plain listeners above, this button and the channel buttons go through
        // ClickThrottleListener. The order is: dismiss, restore preferences, clear the session
        // with the current context, then open the login deep link.
        requireView().findViewById<Button>(R.id.btn_success_delete_account).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                viewModel.restorePreferences()
                val currentContext = requireContext()
                sessionManager.clearSession(currentContext)
                openUrl(this@DeleteAccountOtpDialogFragment, "exampleapp://login", true)
            }
        })
        // Every channel button follows one pattern: dismiss, store the new channel in inputType,
        // resend through it. Two buttons lead to sms and two to whatsapp, one from each option
        // group.
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms_delete_account).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                inputType = "sms"
                viewModel.resendOtp(inputType.toString())
            }
        })
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms_delete_account_email_group).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                inputType = "sms"
                viewModel.resendOtp(inputType.toString())
            }
        })
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email_delete_account).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                inputType = "email"
                viewModel.resendOtp(inputType.toString())
            }
        })
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_whatsapp_delete_account_email_group).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                inputType = "whatsapp"
                viewModel.resendOtp(inputType.toString())
            }
        })
        requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_whatsapp_delete_account_email_group_other).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                inputType = "whatsapp"
                viewModel.resendOtp(inputType.toString())
            }
        })
    }

    /**
     * Menentukan State berdasarkan `DIALOG_TYPE`
     */
    private fun showStateForDialogType() {
        Logger.d(">>>> DialogOtpResponse ${inputType}")
        // A dialogType outside these four, or null, leaves the inflated layout unchanged.
        when (dialogType) {
            "OTP_SUSPENDED" -> showSuspendedOtpState() // Akun Ditangguhkan

            "OTP_INVALID" -> showInvalidOtpState() // OTP Salah

            "OTP_SUCCESS" -> showDeleteSuccessState() // Hapus Akun Berhasil

            "OTP_EXPIRED" -> {

                // The channel switches are adjusted before the expired layout is applied; an
                // inputType outside these three leaves them at their layout defaults. Example:
                // "sms" hides the sms switch and shows the email and whatsapp ones.
                when (inputType) {
                    "sms" -> showEmailOtpOption()
                    "email" -> showOtherMethodsTitle()
                    "whatsapp" -> showOtherOtpOption()
                }

                showExpiredOtpState() // OTP Kadaluarsa
            }
        }


    }

    /**
     * State untuk `showExpiredOtpState`
     * Request ulang OTP
     */
    private fun showExpiredOtpState() {
        // The cached data must be a ProfileModel.Data or null, otherwise the cast throws; an empty
        // cache gives a null phone and email.
        val profileData = CachePrefs.instance.getCachedData() as ProfileModel.Data?
        val phoneNumber = profileData?.phone
        val email = profileData?.email


        requireView().findViewById<ImageView>(R.id.iv_dialog_delete_account).apply {
            setImageDrawable(this@DeleteAccountOtpDialogFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_dialog_failed) })
        }
        requireView().findViewById<TextView>(R.id.tv_title_dialog_delete_account).text = "Expired OTP"
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog_delete_account).apply {
            show(this)
        }

        hide(requireView().findViewById<RelativeLayout>(R.id.container_button_success_delete_account))
        show(requireView().findViewById<RelativeLayout>(R.id.container_resend_otp_delete_account))
        hide(requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp_delete_account))
        hide(requireView().findViewById<RelativeLayout>(R.id.container_button_back_delete_account))


        // Alternative channels are hidden only when there is no phone and an email exists. A phone
        // of "" with an email hides them, while a null phone and null email still show them. When
        // they are shown, an email input gets email_group and any other input gets
        // container_other_group.
        if (phoneNumber.isNullOrEmpty() && email != null) {
            hide(requireView().findViewById<LinearLayout>(R.id.container_choose_other_method_delete_account))
        }else{
            show(requireView().findViewById<LinearLayout>(R.id.container_choose_other_method_delete_account))
            if(inputType == "email") {
                show(requireView().findViewById<ConstraintLayout>(R.id.email_group))
                hide(requireView().findViewById<ConstraintLayout>(R.id.container_other_group))
            }else {
                show(requireView().findViewById<ConstraintLayout>(R.id.container_other_group))
                hide(requireView().findViewById<ConstraintLayout>(R.id.email_group))
            }
        }

        // Set last, after the visibility changes; a null otpMessage leaves the subtitle empty.
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog_delete_account).text = otpMessage

    }

    /**
     * State untuk `showInvalidOtpState`
     * invalid OTP
     */

    private fun showInvalidOtpState() {

        requireView().findViewById<ImageView>(R.id.iv_dialog_delete_account).apply {
            setImageDrawable(this@DeleteAccountOtpDialogFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_dialog_failed) })
        }
        requireView().findViewById<TextView>(R.id.tv_title_dialog_delete_account).text = "Invalid OTP"
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog_delete_account).apply {
            show(this)
        }

        // The invalid state offers only the re-input button, with no resend and no other channels.
        hide(requireView().findViewById<RelativeLayout>(R.id.container_button_success_delete_account))
        hide(requireView().findViewById<RelativeLayout>(R.id.container_resend_otp_delete_account))
        show(requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp_delete_account))
        hide(requireView().findViewById<RelativeLayout>(R.id.container_button_back_delete_account))
        hide(requireView().findViewById<LinearLayout>(R.id.container_choose_other_method_delete_account))

        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog_delete_account).text = otpMessage
    }

    /**
     * State untuk `showDeleteSuccessState`
     * Success Hapus akun
     * Untuk pilih Login lagi agar logout
     */
    private fun showDeleteSuccessState() {

        requireView().findViewById<ImageView>(R.id.iv_dialog_delete_account).apply {
            setImageDrawable(this@DeleteAccountOtpDialogFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_dialog_success) })
        }
        requireView().findViewById<TextView>(R.id.tv_title_dialog_delete_account).text = "Hapus Akun Berhasil"
        // The success state shows no subtitle, so otpMessage is not used here.
        hide(requireView().findViewById<TextView>(R.id.tv_subtitle_dialog_delete_account))

        show(requireView().findViewById<RelativeLayout>(R.id.container_button_success_delete_account))
        hide(requireView().findViewById<RelativeLayout>(R.id.container_resend_otp_delete_account))
        hide(requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp_delete_account))
        hide(requireView().findViewById<RelativeLayout>(R.id.container_button_back_delete_account))
        hide(requireView().findViewById<LinearLayout>(R.id.container_choose_other_method_delete_account))
    }

    /**
     * State untuk `showSuspendedOtpState`
     * invalid OTP
     */

    private fun showSuspendedOtpState() {

        requireView().findViewById<ImageView>(R.id.iv_dialog_delete_account).apply {
            setImageDrawable(this@DeleteAccountOtpDialogFragment.context?.let { ContextCompat.getDrawable(it, R.drawable.ic_dialog_failed) })
        }
        requireView().findViewById<TextView>(R.id.tv_title_dialog_delete_account).text = "Invalid OTP"
        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog_delete_account).apply {
            show(this)
        }


        // Differs from the invalid state only in its buttons: the back button, which also finishes
        // the activity, is the only action shown.
        hide(requireView().findViewById<RelativeLayout>(R.id.container_button_success_delete_account))
        hide(requireView().findViewById<RelativeLayout>(R.id.container_resend_otp_delete_account))
        hide(requireView().findViewById<RelativeLayout>(R.id.container_reinput_otp_delete_account))
        show(requireView().findViewById<RelativeLayout>(R.id.container_button_back_delete_account))
        hide(requireView().findViewById<LinearLayout>(R.id.container_choose_other_method_delete_account))

        requireView().findViewById<TextView>(R.id.tv_subtitle_dialog_delete_account).text = otpMessage

    }

    /**
     * Used for expired email OTPs: shows the other-method title and hides the sms and email switch
     * buttons and textView12, leaving the choices in email_group.
     */
    private fun showOtherMethodsTitle() {
        show(requireView().findViewById<TextView>(R.id.tv_title_other_method_delete_account))
        hide(requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms_delete_account))
        hide(requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email_delete_account))
        hide(requireView().findViewById<TextView>(R.id.textView12_dialog_delete_account))
    }

    /**
     * Used for expired whatsapp OTPs: offers sms and email and hides the whatsapp switch whose id
     * ends in _email_group_other.
     */
    private fun showOtherOtpOption() {
        show(requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms_delete_account))
        show(requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email_delete_account))
        show(requireView().findViewById<TextView>(R.id.textView12_dialog_delete_account))
        hide(requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_whatsapp_delete_account_email_group_other))
    }

    /**
     * Used for expired sms OTPs: hides the sms switch and shows the email and whatsapp ones, so
     * the channel just used is not offered again.
     */
    private fun showEmailOtpOption() {
        hide(requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_sms_delete_account))
        show(requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_email_delete_account))
        show(requireView().findViewById<TextView>(R.id.textView12_dialog_delete_account))
        show(requireView().findViewById<Button>(R.id.btn_dialog_switch_otp_by_whatsapp_delete_account_email_group_other))
    }

    companion object {
        /**
         * Expected keys are OTP_STRING, DIALOG_TYPE, INPUT_TYPE, INPUT_TOKEN_OTP and OTP_MESSAGE;
         * a missing key reads as null.
         */
        fun newInstance(bundle: Bundle): DeleteAccountOtpDialogFragment {
            return DeleteAccountOtpDialogFragment().apply { arguments = bundle }
        }
    }
}
