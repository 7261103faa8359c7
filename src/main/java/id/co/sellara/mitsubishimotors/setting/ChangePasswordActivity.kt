/*
 * Screen for changing the user's password: it reads the old, new and confirmation fields, checks
 * them locally, then asks SettingViewModel to submit the change inside a coroutine. Results return
 * through the view model's LiveData: loading state shows or hides one reused progress dialog,
 * errors go to onResultEvent, and a true success value logs a tracking event. The cancel button
 * and the system back action both log a cancel event.
 */
package id.co.sellara.mitsubishimotors.setting

import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Toast

import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.setting.model.PostChangePassword

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.BaseActivity
import unnamed.SafeClickListener
import unnamed.SettingViewModel
import unnamed.showProgressDialog
import unnamed.validateMinLength
import unnamed.validateNotEmpty

class ChangePasswordActivity : BaseActivity() {

    private val viewModel by viewModel<SettingViewModel>()

    /**
     * The dialog is created once and dismissed immediately, so it stays hidden until
     * loadingStateData emits true; later emissions reuse this instance.
     */
    private fun showLoadingDialog() {
        val loading = showProgressDialog(this, "Mengirim") {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }
        loading.dismiss()
        // Observation follows the activity lifecycle, so the dialog is toggled only while the
        // screen is at least started.
        viewModel.loadingStateData.observe(this) { showLoading ->
            if (showLoading) loading.show() else loading.dismiss()
        }
    }

    private fun observeViewModel() {
        viewModel.errorEventData.observe(this) { onResultEvent(it) }
        // False success values are ignored; only true logs the success event.
        viewModel.successLiveData.observe(this) { if (it) logMoengageEvent("Change Password") {
            add("current_page" to "Change Password")
            add("success_status" to true)
        } }
    }

    private fun setupButtons() {
        findViewById<RelativeLayout>(R.id.btnCancel).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // Goes through the overridden onBackPressed, so the cancel event is logged here as
                // well.
                onBackPressed()
            }
        })

        findViewById<RelativeLayout>(R.id.btnSave).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                val newPass = findViewById<EditText>(R.id.edtNewPassword).text.toString()
                val repeatPass = findViewById<EditText>(R.id.edtConfirmPassword).text.toString()
                val olPass = findViewById<EditText>(R.id.edtPassword).text.toString()
                // Mismatch is checked before emptiness, so two empty new fields pass here and are
                // caught below; new "abcde" with confirm "abcdf" shows the toast and sends
                // nothing.
                if (newPass != repeatPass){
                    Toast.makeText(this@ChangePasswordActivity, R.string.password_mismatch, Toast.LENGTH_SHORT).show()
                    return
                }

                // The || chain stops at the first failing check. The confirmation field has no
                // length check, but it already equals the new password, so "abcd" fails on the new
                // field's minimum of 5.
                if (!findViewById<EditText>(R.id.edtPassword).validateNotEmpty(getString(R.string.empty_password)) ||
                    !findViewById<EditText>(R.id.edtNewPassword).validateNotEmpty(getString(R.string.empty_password)) ||
                    !findViewById<EditText>(R.id.edtConfirmPassword).validateNotEmpty(getString(R.string.empty_password)) ||
                    !findViewById<EditText>(R.id.edtPassword).validateMinLength(getString(R.string.password_minimum_5_characters),5) ||
                    !findViewById<EditText>(R.id.edtNewPassword).validateMinLength(getString(R.string.password_minimum_5_characters),5)
                ) {
                    return
                }
                // Only the old and new passwords are sent, old first; the confirmation stays on
                // the screen.
                val postChangePassword = PostChangePassword(
                    olPass,
                    newPass
                )

                // The click returns at once; progress, errors and success arrive through the
                // observers registered in onCreate.
                this@ChangePasswordActivity.launch  {
                    viewModel.changePassword(postChangePassword)
                }

            }
        })
    }

    override fun onBackPressed() {
        // Logged before super runs, for both the cancel button and the system back action.
        logMoengageEvent("Change Password - Cancel") {
            add("current_page" to "Change Password")
        }
        super.onBackPressed()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        trackPage("page_change_password")

        logMoengageEvent("Change Password - Form") {
            add("current_page" to "Change Password")
        }

        observeViewModel()

        showLoadingDialog()
        setupButtons()
    }
}
