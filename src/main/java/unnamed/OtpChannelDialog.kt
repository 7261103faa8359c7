/*
 * Lets the user pick WhatsApp or SMS for receiving a one-time code sent to the number passed as
 * STRING_OTP. Both buttons show the formatted number. A tap asks the shared LoginViewModel to
 * request the code over that channel, then closes the dialog.
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OtpChannelDialog : BaseDialogFragment() {
    companion object {
        fun newInstance(bundle: Bundle): OtpChannelDialog {
            return OtpChannelDialog().apply {
                arguments = bundle
            }
        }
    }

    /**
     * Koin shares this with the host activity, so the request is made on the same instance the
     * activity holds.
     */
    private val viewModel: LoginViewModel by sharedViewModel()
    private var otp: String = ""

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing argument becomes the text "null", because toString on a null String? returns
        // that word.
        otp = arguments?.getString("STRING_OTP").toString()

        requireView().findViewById<Button>(R.id.button_login_otp_wa).apply {
            text = "Whatsapp ke ${StringUtils.formatPhoneNumber(otp)}"
        }

        requireView().findViewById<Button>(R.id.button_login_otp_sms).apply {
            text = "SMS ke ${StringUtils.formatPhoneNumber(otp)}"
        }

        requireView().findViewById<Button>(R.id.button_login_otp_sms).apply {
            setOnClickListener (object: SafeClickListener() {
                override fun onThrottledClick(v: View?)  {
                    // The channel strings "sms" and "whatsapp" are passed as they are to
                    // requestOtp.
                    viewModel.requestOtp(otp, "sms")
                    dismiss()
                }
            })
        }

        requireView().findViewById<Button>(R.id.button_login_otp_wa).apply {
            setOnClickListener (object: SafeClickListener() {
                override fun onThrottledClick(v: View?)  {
                    viewModel.requestOtp(otp, "whatsapp")
                    dismiss()
                }
            })
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ) : View? = inflater.inflate(R.layout.dialog_otp_channel, container, false)

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
