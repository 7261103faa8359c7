/*
 * Shows one dialog that reports the result of an OTP login step and offers the next actions.
 * onViewCreated copies the bundle arguments into fields. showDialogForType then picks a visual
 * state from DIALOG_TYPE, and for expired codes from INPUT_TYPE, by showing and hiding sections of
 * a single inflated layout. bindButtons then wires every button, whether visible or not. Each
 * handler dismisses the dialog first and then either calls one of two view models shared with the
 * host activity, finishes that activity, or restarts the login screen in a new task.
 */
package unnamed

import android.content.Intent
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

import id.co.sellara.mitsubishimotors.features.login.LoginActivity

import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Dialog whose whole layout is one view tree, so each state method has to set every section it
 * cares about rather than rely on earlier calls.
 */
class LoginOtpDialogFragment : BaseDialogFragment() {
    // Define variabel untuk tipe data yang akan disampaikan melalui bundle
    private var otpString: String? = null
    /**
     * Server text shown as the subtitle in the expired, invalid, suspended and
     * suspended-validation states; it is not shown on success.
     */
    private var otpMessage: String? = null
    private var dialogType: String? = null
    /**
     * Delivery channel of the OTP; it decides which resend buttons appear for expired codes, and
     * the SMS and WhatsApp handlers overwrite it before resending.
     */
    private var inputType: String? = null
    /**
     * Number of minutes put into the suspended-validation title; a missing value becomes an empty
     * string there.
     */
    private var waitTime: String? = null
    /**
     * Token handed to getSlidingInformation on success; null is sent as an empty string through
     * orEmpty.
     */
    private var inputTokenOtp: String? = null
    /**
     * Stays null only when arguments are null, because getBoolean otherwise yields false for a
     * missing key; only an exact true keeps the host activity open on Back.
     */
    private var fromLogin: Boolean? = null

    /**
     * Scoped to the host activity through Koin's sharedViewModel, so calls made here reach the
     * same instance the activity observes after this dialog is gone.
     */
    private val verifyViewModel by sharedViewModel<LoginViewModel>()

    private val resendViewModel by sharedViewModel<LoginOtpSubmitViewModel>()

    companion object Factory {
        // The caller must put the keys read in onViewCreated into the bundle; nothing here checks
        // them.
        fun newInstance(bundle: Bundle): LoginOtpDialogFragment {
            val fragment = LoginOtpDialogFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Finishes the current activity, then opens LoginActivity with CLEAR_TASK and NEW_TASK so the
     * restarted login screen sits on an empty back stack.
     */
    private fun navigateToLogin() {
        activity?.finish()
        val loginIntent = Intent(requireActivity(), LoginActivity::class.java)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        requireActivity().startActivity(loginIntent)
    }

    /**
     * Every button gets a listener, even those hidden by the chosen state, so visibility alone
     * decides which actions the user can reach.
     */
    private fun bindButtons() {
        requireView().findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            dismiss()
        }
        requireView().findViewById<Button>(R.id.btnResetPassword).setOnClickListener {
            dismiss()
            // Resends over whatever channel inputType currently holds, after the dialog has
            // already been dismissed.
            resendViewModel.resendOtp(otpString.toString(), inputType.toString())
        }
        requireView().findViewById<Button>(R.id.btnBack).setOnClickListener {
            dismiss()
            // Closes the host activity too, unless the dialog was opened with FROM_LOGIN set to
            // true.
            if (fromLogin != true) activity?.finish()
        }
        requireView().findViewById<Button>(R.id.btnSuccess).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                // The success path asks the shared login view model for sliding information with
                // the OTP token.
                verifyViewModel.getSlidingInformation(inputTokenOtp.orEmpty())
            }
        }
        )
        requireView().findViewById<Button>(R.id.btnResendSms).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                // Stored so the channel recorded in this dialog matches the resend request that
                // follows.
                inputType = "sms"
                resendViewModel.resendOtp(otpString.toString(), inputType.toString())
            }
        }
        )
        requireView().findViewById<Button>(R.id.btnRetry).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                // Retry does not resend; it sends the user back to a fresh login screen.
                navigateToLogin()
            }
        }
        )
        requireView().findViewById<Button>(R.id.btnResendEmail).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                // Like Retry, this button returns to login instead of calling resendOtp.
                navigateToLogin()
            }
        }
        )
        requireView().findViewById<Button>(R.id.btnResendWhatsapp).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
                // Same pattern as the SMS button, with the channel switched to WhatsApp.
                inputType = "whatsapp"
                resendViewModel.resendOtp(otpString.toString(), inputType.toString())
            }
        }
        )
    }


    // fungsi untuk menentukan dialog yang akan muncul
    private fun showDialogForType() {
        // A null or unknown dialogType matches no branch, so the layout stays exactly as inflated.
        when (dialogType) {
            "OTP_SUCCESS" -> showSuccessState()
            "OTP_INVALID" -> showInvalidState()
            "OTP_SUSPENDED" -> showSuspendedState()
            "OTP_EXPIRED" -> {
                // Channel buttons are set before the expired layout. For example, "sms" hides the
                // SMS button and shows WhatsApp and email, offering only the other channels. An
                // unknown channel leaves the buttons as inflated.
                when (inputType){
                    "whatsapp" -> showWhatsappOptions()
                    "sms" -> showSmsOptions()
                    "email" -> showEmailOptions()
                }
                showExpiredState()
            }

            "OTP_SUSPENDED_VALIDATION" -> showSuspendedValidationState()

        }
    }

    // fungsi yang dipanggil ketika dialog bertipe OTP_EXPIRED
    private fun showExpiredState() {
        requireView().findViewById<ImageView>(R.id.imgStateOtp).setImageDrawable(
            context?.let {
                ContextCompat.getDrawable(
                    it, R.drawable.icOtpFailed
                )
            }
        )
        // Only this state shows rlActionStateOtp, the row that holds the channel and retry
        // buttons.
        requireView().findViewById<TextView>(R.id.tvStateOtp).text = "Expired OTP"

        requireView().findViewById<TextView>(R.id.tvSubtitleStateOtp).show()
        requireView().findViewById<RelativeLayout>(R.id.rlTopOtp).hide()
        requireView().findViewById<RelativeLayout>(R.id.rlBottomOtpExpired).show()
        requireView().findViewById<RelativeLayout>(R.id.RrBottomInvalidOtp).hide()
        requireView().findViewById<RelativeLayout>(R.id.rlBottomSuspendOtp).hide()
        requireView().findViewById<LinearLayout>(R.id.rlActionStateOtp).show()

        requireView().findViewById<TextView>(R.id.tvSubtitleStateOtp).text = otpMessage.toString()
    }

    // fungsi yang dipanggil ketika dialog bertipe OTP_INVALID
    private fun showInvalidState() {
        requireView().findViewById<ImageView>(R.id.imgStateOtp).setImageDrawable(
            context?.let {
                ContextCompat.getDrawable(
                    it, R.drawable.icOtpFailed
                )
            }
        )
        // Shows just the invalid-OTP bottom section and hides the action row, so no resend choice
        // is offered.
        requireView().findViewById<TextView>(R.id.tvStateOtp).text = "Invalid OTP"

        requireView().findViewById<TextView>(R.id.tvSubtitleStateOtp).show()


        requireView().findViewById<RelativeLayout>(R.id.rlTopOtp).hide()

        requireView().findViewById<RelativeLayout>(R.id.rlBottomOtpExpired).hide()
        requireView().findViewById<RelativeLayout>(R.id.RrBottomInvalidOtp).show()
        requireView().findViewById<RelativeLayout>(R.id.rlBottomSuspendOtp).hide()
        requireView().findViewById<LinearLayout>(R.id.rlActionStateOtp).hide()

        requireView().findViewById<TextView>(R.id.tvSubtitleStateOtp).text = otpMessage.toString()
    }

    // fungsi yang dipanggil ketika dialog bertipe OTP_SUCCESS
    private fun showSuccessState() {
        requireView().findViewById<ImageView>(R.id.imgStateOtp).setImageDrawable(
            context?.let {
                ContextCompat.getDrawable(
                    it, R.drawable.icOtpSuccess
                )
            }
        )
        // The success state hides the subtitle and shows the top section; otpMessage is not used
        // here.
        requireView().findViewById<TextView>(R.id.tvStateOtp).text = "Login Berhasil"
        requireView().findViewById<TextView>(R.id.tvSubtitleStateOtp).hide()
        requireView().findViewById<RelativeLayout>(R.id.rlTopOtp).show()
        requireView().findViewById<RelativeLayout>(R.id.rlBottomOtpExpired).hide()
        requireView().findViewById<RelativeLayout>(R.id.RrBottomInvalidOtp).hide()
        requireView().findViewById<RelativeLayout>(R.id.rlBottomSuspendOtp).hide()
        requireView().findViewById<LinearLayout>(R.id.rlActionStateOtp).hide()
    }

    // fungsi yang dipanggil ketika dialog bertipe OTP_SUSPENDED
    private fun showSuspendedState() {
        requireView().findViewById<ImageView>(R.id.imgStateOtp).setImageDrawable(
            context?.let {
                ContextCompat.getDrawable(
                    it, R.drawable.icOtpFailed
                )
            }
        )
        // Uses the same title as the invalid state, but reveals the suspend bottom section instead
        // of the invalid one.
        requireView().findViewById<TextView>(R.id.tvStateOtp).text = "Invalid OTP"
        requireView().findViewById<TextView>(R.id.tvSubtitleStateOtp)
            .apply { show(); text = otpMessage.toString() }
        requireView().findViewById<RelativeLayout>(R.id.rlTopOtp).hide()
        requireView().findViewById<RelativeLayout>(R.id.rlBottomOtpExpired).hide()
        requireView().findViewById<RelativeLayout>(R.id.RrBottomInvalidOtp).hide()
        requireView().findViewById<RelativeLayout>(R.id.rlBottomSuspendOtp).show()
        requireView().findViewById<LinearLayout>(R.id.rlActionStateOtp).hide()
    }

    // fungsi yang dipanggil ketika dialog bertipe OTP_SUSPENDED_VALIDATION
    private fun showSuspendedValidationState() {
        requireView().findViewById<ImageView>(R.id.imgStateOtp).setImageDrawable(
            context?.let {
                ContextCompat.getDrawable(it, R.drawable.icOtpWaiting)
            }
        )
        // Example: waitTime "5" gives the title "Mohon Menunggu 5 Menit"; a missing value leaves
        // two spaces between the words.
        val waitTimeValue = waitTime ?: ""

        requireView().findViewById<TextView>(R.id.tvStateOtp).text =
            "Mohon Menunggu $waitTimeValue Menit"

        requireView().findViewById<TextView>(R.id.tvSubtitleStateOtp).show()

        requireView().findViewById<RelativeLayout>(R.id.rlTopOtp).hide()
        requireView().findViewById<RelativeLayout>(R.id.rlBottomOtpExpired).hide()
        requireView().findViewById<RelativeLayout>(R.id.rlBottomSuspendOtp).show()
        // Relabels the Back button in this state only; its click behaviour is the same as in the
        // other states.
        requireView().findViewById<Button>(R.id.btnBack).text = "Tutup"
        requireView().findViewById<RelativeLayout>(R.id.RrBottomInvalidOtp).hide()
        requireView().findViewById<LinearLayout>(R.id.rlActionStateOtp).hide()
        requireView().findViewById<TextView>(R.id.tvSubtitleStateOtp).text = otpMessage.toString()
    }


    // fungsi yang dipanggil ketika inputType bertipe email pada fungsi showDialogForType
    private fun showEmailOptions() {
        // For email the only choice is Retry, which restarts login; the separator text and the
        // other channel buttons are hidden.
        requireView().findViewById<Button>(R.id.btnRetry).show()
        requireView().findViewById<Button>(R.id.btnResendSms).hide()
        requireView().findViewById<Button>(R.id.btnResendWhatsapp).hide()
        requireView().findViewById<Button>(R.id.btnResendEmail).hide()
        requireView().findViewById<TextView>(R.id.tvOrBack).hide()
    }

    // fungsi yang dipanggil ketika inputType bertipe sms pada fungsi showDialogForType
    private fun showSmsOptions() {
        requireView().findViewById<Button>(R.id.btnResendSms).hide()
        requireView().findViewById<Button>(R.id.btnResendWhatsapp).show()
        requireView().findViewById<Button>(R.id.btnResendEmail).show()
        requireView().findViewById<TextView>(R.id.tvOrBack).show()
        requireView().findViewById<Button>(R.id.btnRetry).hide()
    }

    // fungsi yang dipanggil ketika inputType bertipe whatsapp pada fungsi showDialogForType
    private fun showWhatsappOptions() {
        // Mirrors showSmsOptions: the channel just used is hidden and the other two are offered.
        requireView().findViewById<Button>(R.id.btnResendSms).show()
        requireView().findViewById<Button>(R.id.btnResendWhatsapp).hide()
        requireView().findViewById<Button>(R.id.btnResendEmail).show()
        requireView().findViewById<TextView>(R.id.tvOrBack).show()
        requireView().findViewById<Button>(R.id.btnRetry).hide()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching to the container, so the dialog attaches the view itself.
        return inflater.inflate(R.layout.dialogOtpResponse, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Ambil data dari bundle
        otpString = arguments?.getString("OTP_STRING")
        otpMessage = arguments?.getString("OTP_MESSAGE")
        dialogType = arguments?.getString("DIALOG_TYPE")
        inputType = arguments?.getString("INPUT_TYPE")
        inputTokenOtp = arguments?.getString("INPUT_TOKEN_OTP")
        fromLogin = arguments?.getBoolean("FROM_LOGIN")
        waitTime = arguments?.getString("WAIT_TIME")

        // Tampilkan dialog berdasarkan tipe data dari bundle
        Logger.d(" >>>>> DialogOtpResponse $inputType")
        // Must run after the fields are filled, since every state method reads them.
        showDialogForType()
        // Menentukan aksi ketika tombol ditekan
        bindButtons()
    }

}
