/*
 * Shows a username-and-password sign-in form and keeps its text fields in step with the
 * driver-distraction restrictions. onCreate first hides the other sign-in controls in the layout.
 * It then forwards view-model errors to showMessage, closes the screen when isVisible turns true,
 * and binds the submit button. onRestrictionLevelChanged asks isTypingAllowed whether the keyboard
 * may be used and enables or disables both fields to match.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import com.solrelio.weblink.sdk.driverdistraction.DriverDistractionManager
import com.solrelio.weblink.sdk.driverdistraction.EDriverRestrictionLevel
import com.solrelio.weblink.sdk.driverdistraction.EWidgetType
import com.solrelio.weblink.sdk.driverdistraction.IWLDriverDistractionNotification
import com.solrelio.weblink.sdk.driverdistraction.UIRestrictions
import id.co.sellara.mitsubishimotors.R
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.LoginViewModel
class LoginActivity : BaseActivity(), IWLDriverDistractionNotification {

    /**
     * Koin resolves this lazily on first access, so the view model is created when onCreate starts
     * observing it.
     */
    private val viewModel: LoginViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // activity_login also holds the app's own sign-in form.
        listOf(R.id.image_view_cancel_login, R.id.container_login_by_email, R.id.text_view_forget_password_login,
            R.id.btn_change_login_method, R.id.btnLoginGoogle, R.id.text_view_register_login).forEach { findViewById<View>(it).visibility = View.GONE }

        viewModel.errorEventData.observe(this) {
            showMessage(it)
        }

        viewModel.isVisible.observe(this) {
            // Only a true emission closes the screen, through back navigation; false is ignored.
            if (it) onBackPressed()
        }

        bindSubmitButton()
    }

    /**
     * newLevel itself is not read; the edit-widget restrictions are queried again on the
     * callback's thread. The enabled state is then posted to the main looper, because Android
     * views may only be changed on the main thread.
     */
    override fun onRestrictionLevelChanged(newLevel: EDriverRestrictionLevel) {
        val allowTyping = isTypingAllowed()
        Handler(Looper.getMainLooper()).post {
            listOf(
                findViewById<EditText>(R.id.edtUsername),
                findViewById<EditText>(R.id.edtPassword)
            ).forEach { editText ->
                editText.isEnabled = allowTyping
            }
        }
    }

    fun bindSubmitButton() {
        findViewById<Button>(R.id.submitLogin).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View?) {
                // The username is trimmed but the password is sent exactly as typed, so leading or
                // trailing spaces in it still count.
                viewModel.makeLogin(
                    findViewById<EditText>(R.id.edtUsername).text.toString().trim(),
                    findViewById<EditText>(R.id.edtPassword).text.toString()
                )
            }
        })
    }

    fun isTypingAllowed(): Boolean {
        val restrictions = DriverDistractionManager.getInstance()
            .getWidgetRestrictions(EWidgetType.WT_EDIT, null)

        // Typing is allowed unless the edit-widget restrictions carry UIR_NO_KEYBOARD.
        return !restrictions.hasRestrictionFlags(UIRestrictions.UIR_NO_KEYBOARD)
    }

}
