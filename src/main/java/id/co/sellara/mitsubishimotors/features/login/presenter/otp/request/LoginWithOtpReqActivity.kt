/*
 * Lets the user request a one-time code by typing an email or phone number, then moves them on to
 * the code submission screen. A tap on the submit button sends the field text to requestViewModel
 * and logs an analytics event. The view model's state LiveData drives all later feedback: Loading
 * swaps the button for a progress bar, Failed swaps them back and shows the message, and Success
 * swaps them back, logs a second event and opens the submit screen. The deep link host and path
 * read in onCreate are carried forward to that screen.
 */
package id.co.sellara.mitsubishimotors.features.login.presenter.otp.request

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.login.presenter.otp.submit.LoginWithOtpSubmitActivity
import unnamed.BaseActivity
import unnamed.IntentHelper
import unnamed.LoginWithOtpReqViewModel
import unnamed.OperationResult as LoginStatus
import unnamed.LoginViewModel
import unnamed.SafeClickListener
import org.koin.androidx.viewmodel.ViewModelOwner
import unnamed.getViewModel
import unnamed.hide
import unnamed.show

class LoginWithOtpReqActivity : BaseActivity() {

    /**
     * Resolved with this activity as owner; its state LiveData is the only stream observeState
     * reacts to.
     */
    private val requestViewModel: LoginWithOtpReqViewModel by getViewModel {
        ViewModelOwner.from(this, this@LoginWithOtpReqActivity)
    }

    private val otpViewModel: LoginViewModel by getViewModel {
        ViewModelOwner.from(this, this@LoginWithOtpReqActivity)
    }

    /**
     * Both are filled from the launching intent in onCreate and handed unchanged to the submit
     * screen, so a pending deep link outlives the OTP flow; each stays null when its extra is
     * absent.
     */
    var deeplinkHost: String? = null
    var deeplinkPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.LoginWithOtpReqActivity)

        // Initialize deeplink attributes
        deeplinkHost = intent.getStringExtra("deeplinkHost")
        // The path key is all lower case, and navigateToSubmit forwards it under that same key.
        deeplinkPath = intent.getStringExtra("deeplinkpath")

        // The observer is registered before the button is wired, so the first state emitted after
        // a tap already has a listener.
        observeState()
        setupSubmitButton()
    }

    fun observeState() {
        requestViewModel.state.observe(this) { result ->
            when (result) {
                is LoginStatus.Success -> {
                    navigateToSubmit(result.type, result.value)
                }
                LoginStatus.Loading -> showLoading()
                // Idle is treated as rejected input: only a message is shown, and the button and
                // progress bar stay as they are.
                LoginStatus.Idle -> showInvalidInput()
                is LoginStatus.Failed -> showError(result.message)
                is LoginStatus.OtpValidationFailed -> { }
                LoginStatus.Empty -> { }
            }
        }
    }

    fun showLoading() {
        findViewById<Button>(R.id.button_submit).hide()
        findViewById<ProgressBar>(R.id.progress_bar_login).show()
    }

    fun showInvalidInput() {
        showMessage("Silakan masukkan email/nomor hp yang valid")
    }

    fun showError(message: String) {
        findViewById<Button>(R.id.button_submit).show()
        findViewById<ProgressBar>(R.id.progress_bar_login).hide()
        showMessage(message)
    }

    fun navigateToSubmit(type: String, value: String) {

        // Analytics key: type "phone" becomes "phone_number", and any other type, such as "email",
        // is used as it is.
        val key = if(type == "phone"){
            "$type"+"_number"
        } else {
            type
        }
        findViewById<Button>(R.id.button_submit).show()
        findViewById<ProgressBar>(R.id.progress_bar_login).hide()
        setMoengageLogEvent("Register with OTP - Request"){
            add("current_page" to "Request OTP Register")
            add("success_status" to true)
            add(key to value)
        }
        // The submit screen opens on top of this one, since nothing here finishes the request
        // screen.
        IntentHelper.start(this, LoginWithOtpSubmitActivity::class.java,
            "deeplinkHost" to deeplinkHost,
            "deeplinkpath" to deeplinkPath,
        )
    }

    fun setupSubmitButton() {
        findViewById<Button>(R.id.button_submit).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // The raw field text is sent untrimmed; checking it is left to the view model,
                // which answers through observeState.
                requestViewModel.requestOtp(findViewById<EditText>(R.id.ReqEmailPhone).text.toString())
                setTdLogEvent(
                    "t107011_mymitsubishiapp_loginwithotprequest",
                ) {
                    add("current_page" to "login")
                    // Text made only of digits is logged as a phone number and anything else as an
                    // email; TextUtils.isDigitsOnly returns true for an empty string, so an empty
                    // field is logged as phone_number.
                    if(TextUtils.isDigitsOnly(findViewById<EditText>(R.id.ReqEmailPhone).text.toString())) {
                        add("phone_number" to findViewById<EditText>(R.id.ReqEmailPhone).text.toString())
                    } else {
                        add("email" to findViewById<EditText>(R.id.ReqEmailPhone).text.toString())
                    }
                }
            }
        })
    }

    companion object

}
