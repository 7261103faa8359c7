package accounts

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.Button
import android.widget.EditText
import com.chaos.view.PinView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.register.presenter.otp.request.OtpReqRegisterActivity
import id.co.sellara.mitsubishimotors.features.register.presenter.otp.validation.OtpValidationRegisterActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import unnamed.CachePrefs
import unnamed.GetVehicleModules
import unnamed.LoginModules
import unnamed.RegisterModules
import org.koin.android.ext.koin.androidContext
import unnamed.koinModules
import org.koin.core.context.startKoin

/** Register from the app's deep link: name and e-mail, the OTP from the server, then signed in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegisterScreenTest {
    private val backend = AccountsBackend()

    init {
        startKoin {
            androidContext(backend.app)
            modules(koinModules + RegisterModules.modules + GetVehicleModules.modules + LoginModules.modules)
        }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    /** The screen, with the clock past the buttons' double-tap guard. */
    private fun openRegister() = Robolectric.buildActivity(OtpReqRegisterActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse("sellara://register"))).setup().get()
        .also { ShadowSystemClock.advanceBy(Duration.ofSeconds(5)) }

    @Test
    fun registerWithEmailOtp() {
        val request = openRegister()
        request.findViewById<EditText>(R.id.etName).setText("Dewi")
        request.findViewById<EditText>(R.id.edit_text_email_phone).setText("dewi@example.com")
        val code = backend.otpOf {
            request.findViewById<Button>(R.id.button_submit).performClick()
            // peekNextStartedActivity leaves the intent queued, so the next line can still take it
            // with nextStartedActivity.
            backend.waitFor { shadowOf(request).peekNextStartedActivity() != null }
        }
        val next = shadowOf(request).nextStartedActivity
        assertEquals(OtpValidationRegisterActivity::class.java.name, next.component?.className)

        // The validation screen is built from the very intent the request screen started, so it
        // gets whatever extras that screen put on it.
        val validation = Robolectric.buildActivity(OtpValidationRegisterActivity::class.java, next).setup().get()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        validation.findViewById<PinView>(R.id.edit_text_code_value).setText(code)
        validation.findViewById<Button>(R.id.button_register).performClick()
        backend.waitFor { CachePrefs.isLoggedIn }
        assertTrue(CachePrefs.sessionToken!!.isNotEmpty())
    }

    @Test
    fun emptyContactShowsMessage() {
        // Neither field is filled, and the toast is read straight after the click with no wait.
        openRegister().findViewById<Button>(R.id.button_submit).performClick()
        assertEquals("Silakan masukkan email/nomor hp yang valid", ShadowToast.getTextOfLatestToast())
    }
}
