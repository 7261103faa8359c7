/*
 * Shows the agent login form and hands the entered credentials to LoginViewModel. The activity
 * closes itself once the view model's isVisible turns true, and each error event is shown as a
 * message. As a driver-distraction listener, it also enables or disables both text fields whenever
 * the restriction level changes, based on whether edit widgets may use a keyboard.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import androidx.lifecycle.Observer
import com.solrelio.weblink.sdk.driverdistraction.DriverDistractionManager
import com.solrelio.weblink.sdk.driverdistraction.EDriverRestrictionLevel
import com.solrelio.weblink.sdk.driverdistraction.EWidgetType
import com.solrelio.weblink.sdk.driverdistraction.IWLDriverDistractionNotification
import com.solrelio.weblink.sdk.driverdistraction.UIRestrictions
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.LoginViewModel
import unnamed.R
import unnamed.SafeClickListener

class LoginActivity : BaseActivity(), IWLDriverDistractionNotification {

    private val loginViewModel: LoginViewModel by viewModel()

    private fun setupSubmitButton() {
        findViewById<Button>(R.id.submitLogin).setOnClickListener(object : SafeClickListener(){
            override fun onThrottledClick(v: View) {
                // The agent code is trimmed but the password is sent exactly as typed, so leading
                // or trailing spaces in a password count.
                loginViewModel.makeLogin(
                    findViewById<EditText>(R.id.etAgentCode).text.toString().trim(),
                    findViewById<EditText>(R.id.etAgentPassword).text.toString()
                )
            }
        })
    }
    

    /**
     * True unless the edit-widget restrictions carry UIR_NO_KEYBOARD. The level passed to the callback is
     * not consulted.
     */
    private fun isTextInputAllowed(): Boolean {
        val widgetRestrictions = DriverDistractionManager.getInstance()
            .getWidgetRestrictions(EWidgetType.WT_EDIT, null)
        return !widgetRestrictions.hasRestrictionFlags(UIRestrictions.UIR_NO_KEYBOARD)
    }

    /*
        Handler for rendering a login screen
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_login)
        // Both observers are registered before the button is wired, so the outcome of any login
        // attempt is handled.
        loginViewModel.errorEventData.observe(this, Observer {
            showMessage(it)
        })
        loginViewModel.isVisible.observe(this, Observer {
            // A false value does nothing and leaves the form open.
            if(it)
                finish()
        })
        setupSubmitButton()
    }

    /*
        Handler for changing the driver distraction information
     */
    override fun onRestrictionLevelChanged(newLevel: EDriverRestrictionLevel) {
        // Restrictions are read on the thread that delivers the callback. Only the view changes
        // are posted to the main looper, so they run on the UI thread whichever thread calls in.
        val textInputAllowed = isTextInputAllowed()

        Handler(Looper.getMainLooper()).post {
            val fields: Array<EditText> = arrayOf(
                findViewById(R.id.etAgentCode),
                findViewById(R.id.etAgentPassword)
            )
            // Both fields share the same flag. They are disabled while the keyboard restriction
            // holds and re-enabled on a later change that lifts it.
            for (field in fields) field.isEnabled = textInputAllowed
        }
    }
}
