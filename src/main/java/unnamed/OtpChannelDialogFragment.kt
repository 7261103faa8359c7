/*
 * Lets the user choose WhatsApp or SMS for receiving an OTP at the number passed in the arguments.
 * Both buttons show the formatted number. Each one calls requestOtp on the activity-shared
 * OtpReqRegisterViewModel with its channel name and then closes the dialog.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.dialog_otp_channel.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class OtpChannelDialogFragment : BaseDialogFragment() {

    private val viewModel: OtpReqRegisterViewModel by sharedViewModel()

    /**
     * Despite its name, otp holds the destination: it goes through formatPhone and is sent as
     * requestOtp's input, not as a code.
     */
    private var otp: String = ""
    private var name: String = ""

    companion object {
        fun newInstance(bundle: Bundle) = OtpChannelDialogFragment().apply { arguments = bundle }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_otp_channel, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument yields the text "null", because toString() is called on a nullable
        // String. That text would then be displayed and sent.
        otp = arguments?.getString("STRING_OTP").toString()
        name = arguments?.getString("STRING_NAME").toString()

        button_login_otp_wa.text =
            "Whatsapp ke ${StringUtils.formatPhone(otp)}"
        button_login_otp_sms.text =
            "SMS ke ${StringUtils.formatPhone(otp)}"


        button_login_otp_sms
            .setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(view: View?) {
                    viewModel.requestOtp(input = otp, name = name, inputType = "sms")
                    dismiss()
                }
            })

        button_login_otp_wa
            .setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(view: View?) {
                    viewModel.requestOtp(input = otp, name = name, inputType = "whatsapp")
                    dismiss()
                }
            })
    }
}
