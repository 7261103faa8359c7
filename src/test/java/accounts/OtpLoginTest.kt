/*
 * Tests the OTP login view model against the AccountsBackend: a code is requested through
 * resendOtp, a wrong code must end in ProfileState.Failed with code "404", and the right one must
 * end in Success with its token stored as the session.
 */
package accounts

import android.app.Application
import id.co.sellara.mitsubishimotors.features.getvehicle.GetVehicleDataSource
import id.co.sellara.mitsubishimotors.features.login.data.LoginDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.CachePrefs
import unnamed.GetVehicleRepository
import unnamed.LoginApiRepository
import unnamed.LoginOtpSubmitViewModel
import unnamed.ProfileState
import unnamed.ResendOtpResult

/** Login with OTP by e-mail: request a code, a wrong code is refused with the tries left, the right one signs in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class OtpLoginTest {
    private val backend = AccountsBackend()

    @After
    fun stop() = backend.stop()

    /**
     * Both repositories share the backend's network object, and each gets the data source the
     * backend builds for the given class.
     */
    private fun viewModel() = LoginOtpSubmitViewModel(
        LoginApiRepository(backend.dataSource(LoginDataSource::class.java), backend.network),
        GetVehicleRepository(backend.dataSource(GetVehicleDataSource::class.java), backend.network)
    )

    @Test
    fun wrongThenRightCodeSignsIn() {
        backend.server.accounts.create("budi@example.com", null, "Budi", null)
        val vm = viewModel()
        val code = backend.otpOf {
            vm.resendOtp("budi@example.com", "email")
            backend.waitFor { vm.resendStateLiveData.value is ResendOtpResult.Success }
        }

        // If the issued code is "000000" the test sends "111111", otherwise "000000", so this
        // first try never equals the real code.
        vm.submitOtp(if (code == "000000") "111111" else "000000", "email", "budi@example.com")
        backend.waitFor { vm.submitStateLiveData.value is ProfileState.Failed }
        val failed = vm.submitStateLiveData.value as ProfileState.Failed
        assertEquals("404", failed.code)

        vm.submitOtp(code, "email", "budi@example.com")
        backend.waitFor { vm.submitStateLiveData.value is ProfileState.Success }
        assertTrue(CachePrefs.isLoggedIn)
        // The stored session must hold the very token the returned profile carries.
        assertEquals((vm.submitStateLiveData.value as ProfileState.Success).profile.token, CachePrefs.sessionToken)
    }
}
