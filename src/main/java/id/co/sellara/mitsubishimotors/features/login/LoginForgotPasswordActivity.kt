/*
 * Lets a user ask for a password reset by email. onCreate wires the view model's error events and
 * loading flag to the screen before it sets up the send button. A tap checks the email field and,
 * only if it passes, starts a coroutine that sends the field's text to the view model. One
 * progress dialog is built once and then shown or hidden as the loading flag changes.
 */
package id.co.sellara.mitsubishimotors.features.login

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import id.co.sellara.mitsubishimotors.R
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.LoginViewModel
import unnamed.showProgressDialog
import unnamed.validateEmailField

class LoginForgotPasswordActivity : BaseActivity() {
    //region Variable
    private val viewModel: LoginViewModel by viewModel()
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_forgot_password)
        observeResult()
        observeLoading()
        setupSendButton()
    }

    private fun observeResult() {
        viewModel.errorEventData.observe(this@LoginForgotPasswordActivity) {
            onResultEvent(it)
        }
    }

    private fun observeLoading() {
        // The dialog is made once here and captured by the observer below, so every loading change
        // reuses it instead of stacking new dialogs.
        val dialog = showProgressDialog("Mengirim"){
            this.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER)
            this.setCanceledOnTouchOutside(false)
        }
        // keep hidden until the view model reports loading
        dialog.dismiss()
        viewModel.loadingStateData.observe(this@LoginForgotPasswordActivity) {
            // True shows the dialog and any other value hides it, so a finished or failed request
            // must report false to clear it.
            if (it) dialog.show()
            else dialog.dismiss()
        }
    }

    private fun setupSendButton() {
        val myButton = findViewById<RelativeLayout>(R.id.btnSend)
        myButton.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(it: View?) {
                val _registerEmail = this@LoginForgotPasswordActivity.findViewById<android.widget.EditText>(R.id.edtEmail)
                val _registerEmailValid = this@LoginForgotPasswordActivity.getString(R.string.empty_email)
                val _registerEmailFormattedValid = this@LoginForgotPasswordActivity.getString(R.string.email_not_valid)
                // The two strings are the messages for an empty email and a badly formed one; when
                // the check fails, no request is sent.
                if (_registerEmail.validateEmailField(_registerEmailValid, _registerEmailFormattedValid)) {
                    this@LoginForgotPasswordActivity.launch {
                        // The field is read again inside the coroutine, so the text sent is what
                        // it holds when the coroutine runs.
                        val email = findViewById<android.widget.EditText>(R.id.edtEmail).text.toString()
                        viewModel.submitForgotPassword(email)
                    }
                }
            }
        })
    }
}
