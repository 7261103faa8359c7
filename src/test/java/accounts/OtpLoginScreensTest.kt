/*
 * Drives the OTP login activities under Robolectric against an AccountsBackend started for login.
 * One test types a contact on the request screen and expects the code screen to be launched. The
 * other tests open the code screen directly with the extras it reads, get a code by tapping
 * resend, and submit it. Each outcome appears in a LoginOtpDialogFragment found under one tag, and
 * its buttons lead to the slides after success or to sign-in on a cleared task after an expired
 * code.
 */
package accounts

import android.app.Application
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.login.LoginActivity
import id.co.sellara.mitsubishimotors.features.login.presenter.otp.request.LoginWithOtpReqActivity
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
import unnamed.LoginOtpDialogFragment
import java.time.Duration

/** OTP login on its own screens: the request screen, then the code screen with its result dialog. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OtpLoginScreensTest {
    private val backend = AccountsBackend().apply { startLogin() }

    @After
    fun stop() = backend.stopApp()

    /**
     * Polls until this activity has started another one and returns that intent;
     * nextStartedActivity takes the intent off Robolectric's queue, so each launch is handed back
     * once only.
     */
    private fun FragmentActivity.started(): Intent {
        var next: Intent? = null
        backend.waitFor { shadowOf(this).nextStartedActivity?.also { next = it } != null }
        return next!!
    }

    @Test
    fun requestScreenSendsCodeAndOpensCodeScreen() {
        backend.server.accounts.create("budi@example.com", null, "Budi", null)
        val screen = Robolectric.buildActivity(LoginWithOtpReqActivity::class.java).setup().get()
        // The clock is moved five seconds ahead before each click in these tests, as openRegister
        // in RegisterScreenTest does to get past the double-tap guard.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<EditText>(R.id.ReqEmailPhone).setText("budi@example.com")
        screen.findViewById<Button>(R.id.button_submit).performClick()
        assertEquals(LoginWithOtpSubmitActivity::class.java.name, screen.started().component?.className)
    }

    @Test
    fun wrongCodeShowsDialogThenRightCodeSignsInToSlides() {
        backend.server.accounts.create("budi@example.com", null, "Budi", null)
        // The code screen reads the contact from OTP_STRING and its kind from INPUT_TYPE; with
        // "email" its info line is expected to mention e-mail.
        val intent = Intent(backend.app, LoginWithOtpSubmitActivity::class.java)
            .putExtra("OTP_STRING", "budi@example.com").putExtra("INPUT_TYPE", "email")
        val screen = Robolectric.buildActivity(LoginWithOtpSubmitActivity::class.java, intent).setup().get()
        assertTrue(screen.findViewById<TextView>(R.id.txtInfo).text.contains("email"))
        // The value codeOf returns is used as the code the server issued while the block ran; the
        // block taps resend and waits for the server's dialog, so the code exists before it is
        // typed.
        val code = backend.codeOf {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
            screen.findViewById<TextView>(R.id.tv_clik_resend_otp).performClick()
            backend.waitFor { ShadowDialog.getLatestDialog() != null } // the server's message
        }
        val field = screen.findViewById<EditText>(R.id.edit_text_email_value)
        val login = screen.findViewById<Button>(R.id.button_login)

        // The guess can never match: if the issued code is "000000" the test types "111111",
        // otherwise "000000".
        field.setText(if (code == "000000") "111111" else "000000")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        login.performClick()
        backend.waitFor { screen.supportFragmentManager.findFragmentByTag("pop up response otp") != null }
        val invalid = screen.supportFragmentManager.findFragmentByTag("pop up response otp") as LoginOtpDialogFragment
        assertEquals("Invalid OTP", invalid.requireView().findViewById<TextView>(R.id.tvStateOtp).text.toString())
        invalid.requireView().findViewById<Button>(R.id.btnConfirm).performClick()
        // Runs the work the confirm click queued on the main looper before the field is retyped
        // for the second try.
        shadowOf(android.os.Looper.getMainLooper()).idle()

        field.setText(code)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        login.performClick()
        // The wait checks the text and not just the tag, since the dialog from the failed try is
        // looked up under the same tag; the safe calls keep it polling while the fragment or its
        // view is absent.
        backend.waitFor {
            (screen.supportFragmentManager.findFragmentByTag("pop up response otp") as? LoginOtpDialogFragment)
                ?.view?.findViewById<TextView>(R.id.tvStateOtp)?.text == "Login Berhasil"
        }
        assertTrue(CachePrefs.isLoggedIn())
        val success = screen.supportFragmentManager.findFragmentByTag("pop up response otp") as LoginOtpDialogFragment
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        success.requireView().findViewById<Button>(R.id.btnSuccess).performClick()
        assertEquals(SlidingInformationActivity::class.java.name, screen.started().component?.className)
    }

    @Test
    fun expiredCodeRetryOpensSignInOnAClearedTask() {
        backend.server.accounts.create("budi@example.com", null, "Budi", null)
        // A negative lifetime leaves the code already out of date when submitted, so even the
        // right code takes the expired branch of the result dialog.
        backend.server.otpTtlMillis = -1
        val intent = Intent(backend.app, LoginWithOtpSubmitActivity::class.java)
            .putExtra("OTP_STRING", "budi@example.com").putExtra("INPUT_TYPE", "email")
        val screen = Robolectric.buildActivity(LoginWithOtpSubmitActivity::class.java, intent).setup().get()
        val code = backend.codeOf {
            ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
            screen.findViewById<TextView>(R.id.tv_clik_resend_otp).performClick()
            backend.waitFor { ShadowDialog.getLatestDialog() != null } // the server's message
        }
        screen.findViewById<EditText>(R.id.edit_text_email_value).setText(code)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<Button>(R.id.button_login).performClick()
        // Waits for the fragment's view and not just the fragment, because requireView below
        // throws until the view exists.
        backend.waitFor { screen.supportFragmentManager.findFragmentByTag("pop up response otp")?.view != null }
        val expired = screen.supportFragmentManager.findFragmentByTag("pop up response otp") as LoginOtpDialogFragment
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        expired.requireView().findViewById<Button>(R.id.btnRetry).performClick()

        val login = screen.started()
        assertEquals(LoginActivity::class.java.name, login.component?.className)
        // Each flag is masked and compared on its own, so the intent must carry both; one with
        // only NEW_TASK fails.
        assertTrue(login.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0 && login.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
    }
}
