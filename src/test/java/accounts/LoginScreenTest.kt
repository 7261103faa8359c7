/*
 * Robolectric tests of the login and forgot-password screens, run against the stub server with the
 * login Koin modules. They fill the forms, click, and then check either a field error, the next
 * started activity's intent and extras, or a dialog message. Network answers arrive
 * asynchronously, so the outcome is polled through the backend's waitFor.
 */
package accounts

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.login.LoginActivity
import id.co.sellara.mitsubishimotors.features.login.LoginForgotPasswordActivity
import id.co.sellara.mitsubishimotors.features.login.model.SlidingInformationModel
import id.co.sellara.mitsubishimotors.features.login.presenter.otp.submit.LoginWithOtpSubmitActivity
import id.co.sellara.mitsubishimotors.features.slidingInformation.SlidingInformationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import unnamed.CachePrefs
import unnamed.Sha256Hasher
import java.time.Duration

/** The login screen: the form's own check, password login up to the slides, OTP login up to the code screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LoginScreenTest {
    private val backend = AccountsBackend().apply { startLogin() }

    @After
    fun stop() = backend.stopApp()

    /**
     * setup() runs the activity through resume. The clock then moves forward 5 seconds before the
     * first click.
     */
    private fun open(): LoginActivity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        .also { ShadowSystemClock.advanceBy(Duration.ofSeconds(5)) }

    /**
     * nextStartedActivity removes the intent it returns, so the predicate keeps it in next on the
     * first non-null read.
     */
    private fun LoginActivity.started(): Intent {
        var next: Intent? = null
        backend.waitFor { shadowOf(this).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun emptyEmailThenPasswordLoginOpensSlides() {
        backend.server.accounts.create("budi@example.com", "081234567890", "Budi", Sha256Hasher.hash("secret1"))
        val screen = open()
        // The car sign-in button must be hidden when the screen opens.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.submitLogin).visibility) // the car sign-in's
        // The email field is still empty, so the form rejects the click with an EditText error
        // before any request is sent.
        screen.findViewById<Button>(R.id.button_login).performClick()
        assertEquals("Email tidak boleh kosong", screen.findViewById<EditText>(R.id.edit_text_email_login).error.toString())

        screen.findViewById<EditText>(R.id.edit_text_email_login).setText("budi@example.com")
        screen.findViewById<EditText>(R.id.edit_text_password_login).setText("secret1")
        // The clock moves forward again before the second click on the same button.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<Button>(R.id.button_login).performClick()
        val next = screen.started()
        assertEquals(SlidingInformationActivity::class.java.name, next.component?.className)
        // The extra holds a serialized list, so the cast to its element type is unchecked.
        @Suppress("UNCHECKED_CAST")
        val slides = next.getSerializableExtra("Sliding_info") as List<SlidingInformationModel.Data>
        // The first slide title comes from the stub server's slide data.
        assertEquals("Kendaraan Saya", slides.first().title)
        // A successful password login also sets the logged-in flag.
        assertTrue(CachePrefs.isLoggedIn())
    }

    @Test
    fun otpByEmailOpensCodeScreen() {
        // Null phone and null password: the account can be reached only by email OTP.
        backend.server.accounts.create("budi@example.com", null, "Budi", null)
        val screen = open()
        // Switches the form to the OTP method, whose input and button are used below.
        screen.findViewById<Button>(R.id.btn_change_login_method).performClick()
        screen.findViewById<EditText>(R.id.edit_text_otp).setText("budi@example.com")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<Button>(R.id.button_login_otp).performClick()
        val next = screen.started()
        assertEquals(LoginWithOtpSubmitActivity::class.java.name, next.component?.className)
        // The code screen receives the typed address and the input type it was recognized as.
        assertEquals("budi@example.com", next.getStringExtra("OTP_STRING"))
        assertEquals("email", next.getStringExtra("INPUT_TYPE"))
    }

    @Test
    fun forgotPasswordMailsTheLink() {
        backend.server.accounts.create("budi@example.com", null, "Budi", null)
        // Built directly, without going through the login screen.
        val screen = Robolectric.buildActivity(LoginForgotPasswordActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.edtEmail).setText("budi@example.com")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<View>(R.id.btnSend).performClick()
        // Passes only once the latest dialog shows this confirmation text. Otherwise waitFor times
        // out after 30 seconds.
        backend.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Tautan reset password telah dikirim ke email Anda" }
    }
}
