/*
 * Runs registration through two view models that share one RegisterRepository:
 * OtpReqRegisterViewModel asks for a code for a new e-mail and name, and
 * OtpValidationRegisterViewModel submits that code. The submission must yield a profile with the
 * given name and a stored session token.
 */
package accounts

import android.app.Application
import id.co.sellara.mitsubishimotors.features.getvehicle.GetVehicleDataSource
import id.co.sellara.mitsubishimotors.features.register.RegisterDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.CachePrefs
import unnamed.GetVehicleRepository
import unnamed.OtpReqRegisterViewModel
import unnamed.OtpValidationRegisterViewModel
import unnamed.ProfileState
import unnamed.RegisterRepository
import unnamed.ResultState

/** Register by OTP: the code sent to a new e-mail creates the account and signs it in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegisterOtpTest {
    private val backend = AccountsBackend()

    @After
    fun stop() = backend.stop()

    @Test
    fun otpCodeCreatesAccount() {
        val repository = RegisterRepository(backend.dataSource(RegisterDataSource::class.java), backend.network)
        val request = OtpReqRegisterViewModel(repository)
        // otpOf returns the code issued while its block runs; the block waits for the request's
        // Success, so the code exists before it is submitted.
        val code = backend.otpOf {
            request.requestOtp("siti@example.com", "Siti", "email")
            backend.waitFor { request.liveState.value is ResultState.Success }
        }

        val validation = OtpValidationRegisterViewModel(
            repository, GetVehicleRepository(backend.dataSource(GetVehicleDataSource::class.java), backend.network))
        validation.onSubmitOtp(code, "email", "siti@example.com")
        backend.waitFor { validation.validationState.value is ProfileState.Success }

        val profile = (validation.validationState.value as ProfileState.Success).profile
        // The name only reaches the account through the request step, so this checks it was
        // carried into the created profile.
        assertEquals("Siti", profile.fullname)
        assertTrue(CachePrefs.isLoggedIn)
        assertEquals(profile.token, CachePrefs.sessionToken)
    }
}
