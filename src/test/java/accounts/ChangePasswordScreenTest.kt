/*
 * Robolectric test of the change-password screen's own validation, run against the stub backend
 * with the settings Koin modules started. New and confirmation passwords that differ are expected
 * to produce a toast. Once they match, an empty old-password field is expected to produce an error
 * on that field.
 */
package accounts

import android.app.Application
import android.widget.EditText
import android.widget.RelativeLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.setting.ChangePasswordActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The change-password form's own checks: a mismatch and an empty field stop it before any call. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangePasswordScreenTest {
    /**
     * Each test instance starts its own stub server and Koin. stopApp stops Koin first, then the
     * server.
     */
    private val backend = AccountsBackend().apply { startSettings() }

    @After
    fun stop() = backend.stopApp()

    @Test
    fun mismatchThenEmptyOldPassword() {
        val screen = Robolectric.buildActivity(ChangePasswordActivity::class.java).setup().get()
        // The clock moves forward 5 seconds before each click, as in the other screen tests.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<EditText>(R.id.edtNewPassword).setText("baru12")
        screen.findViewById<EditText>(R.id.edtConfirmPassword).setText("baru13")
        screen.findViewById<RelativeLayout>(R.id.btnSave).performClick()
        assertEquals("Konfirmasi password tidak sama", ShadowToast.getTextOfLatestToast())

        // With the two new passwords now equal, the next check reached is the empty old-password
        // field. It reports through the EditText error, not a toast.
        screen.findViewById<EditText>(R.id.edtConfirmPassword).setText("baru12")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<RelativeLayout>(R.id.btnSave).performClick()
        assertEquals("Password tidak boleh kosong", screen.findViewById<EditText>(R.id.edtPassword).error.toString())
    }
}
