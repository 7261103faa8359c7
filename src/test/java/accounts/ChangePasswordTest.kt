/*
 * Checks end to end, against the stub server, that a change through SettingViewModel replaces the
 * stored credential. It creates an account whose stored password is already hashed, then logs in
 * to get a session token. It then changes the password with plain values and tries both passwords
 * through the login repository. Koin is not started here, so the repositories and the view model
 * are built by hand.
 */
package accounts

import android.app.Application
import id.co.sellara.mitsubishimotors.features.getprofile.GetProfileDataSource
import id.co.sellara.mitsubishimotors.features.login.data.LoginDataSource
import id.co.sellara.mitsubishimotors.features.login.model.LoginModel
import id.co.sellara.mitsubishimotors.setting.SettingDataSource
import id.co.sellara.mitsubishimotors.setting.model.PostChangePassword
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.ApiResult
import unnamed.CachePrefs
import unnamed.GetProfileRepository
import unnamed.LoginApiRepository
import unnamed.SettingRepository
import unnamed.SettingViewModel
import unnamed.Sha256Hasher

/** Settings, change password: the new password (hashed by the app) is the one the next login needs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ChangePasswordTest {
    private val backend = AccountsBackend()

    @After
    fun stop() = backend.stop()

    private val login = LoginApiRepository(backend.dataSource(LoginDataSource::class.java), backend.network)

    /**
     * Hashes the same way the app does before sending, because the server stores and compares the
     * hashed form.
     */
    private fun login(password: String) = runBlocking {
        login.login(LoginModel.PostLogin("rina@example.com", Sha256Hasher.hash(password), ""))
    }

    @Test
    fun newPasswordSignsIn() {
        backend.server.accounts.create("rina@example.com", null, "Rina", Sha256Hasher.hash("lama12"))
        // A real login supplies the token, and it is kept in CachePrefs before the change request
        // runs.
        CachePrefs.sessionToken = (login("lama12") as ApiResult.Success).data.token

        val vm = SettingViewModel(
            SettingRepository(backend.dataSource(SettingDataSource::class.java), backend.network),
            GetProfileRepository(backend.dataSource(GetProfileDataSource::class.java), backend.network)
        )
        // Plain passwords go in. The logins below send hashes, so the last one succeeds only if
        // the new password was stored hashed.
        runBlocking { vm.changePassword(PostChangePassword("lama12", "baru12")) }
        // The result arrives from OkHttp threads through the main looper, which waitFor keeps
        // running for up to 30 seconds.
        backend.waitFor { vm.successLiveData.value == true }

        assertTrue(login("lama12") !is ApiResult.Success)
        assertEquals("Rina", (login("baru12") as ApiResult.Success).data.fullname)
    }
}
