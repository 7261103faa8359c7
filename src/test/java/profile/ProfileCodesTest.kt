/*
 * Drives two profile view models directly against the stub accounts backend: the phone activation
 * code flow and the id update flow. Each test signs in first and builds the repository from the
 * backend's data source and network. It then runs the view-model calls with runBlocking and checks
 * both the view-model state and the account the server has stored. The backend is stopped after
 * every test.
 */
package profile

import accounts.AccountsBackend
import android.app.Application
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.ponta.PontaDataSource
import id.co.sellara.mitsubishimotors.features.ponta.model.PontaPostModel
import id.co.sellara.mitsubishimotors.features.profile.EditProfileDataSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import shared.idleUntil
import unnamed.ActivationCodeViewModel
import unnamed.ActivationUiState
import unnamed.CachePrefs
import unnamed.EditProfileRepository
import unnamed.PontaRepository
import unnamed.PontaViewModel
import unnamed.ResendUiState

/** The phone activation code (wrong code refused, right one sets the number) and the Ponta link. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ProfileCodesTest {
    private val backend = AccountsBackend()

    @After
    fun stop() = backend.stop()

    @Test
    fun activationCodeWrongThenRight() {
        backend.signIn()
        val vm = ActivationCodeViewModel(EditProfileRepository(backend.dataSource(EditProfileDataSource::class.java), backend.network))
        // The resend happens inside codeOf's block, and the block's result is taken as the issued
        // code.
        val code = backend.codeOf {
            vm.resendOtpCode("081298765432", "sms")
            assertTrue("${vm.resendState.value}", idleUntil { vm.resendState.value is ResendUiState.Success })
        }
        // Picks a six-digit code that is sure to differ from the real one: 111111 if the real code
        // is 000000, otherwise 000000.
        runBlocking { vm.confirmCode(if (code == "000000") "111111" else "000000") }
        val refused = vm.state.value as ActivationUiState.Error
        // Only the status class is checked, so any status starting with 4, such as 400 or 422,
        // passes.
        assertTrue(refused.statusCode!!.startsWith("4"))

        // Sending the issued code must succeed, and the server must then store the phone number on
        // the account.
        runBlocking { vm.confirmCode(code) }
        assertTrue(vm.state.value is ActivationUiState.Success)
        assertTrue(CachePrefs.isLoggedIn()) // the code check keeps the user signed in
        assertEquals("081298765432", backend.server.accounts.findBy("email", "budi@example.com")!!.profile.get("phone").asString)
    }

    @Test
    fun pontaLinkKeepsThePointsAndRefusesABadNumber() {
        backend.signIn()
        val vm = PontaViewModel(PontaRepository(backend.dataSource(PontaDataSource::class.java), backend.network))
        runBlocking { vm.onUpdatePontaId(PontaPostModel("12")) }
        assertTrue(vm.errorEvent.value != null)

        // After the two-character value above was refused, the user's own phone number is sent as
        // the id.
        runBlocking { vm.onUpdatePontaId(PontaPostModel(vm.getUserPhone()!!)) }
        assertEquals(true, vm.loading.value)
        assertEquals("0", CachePrefs.getCachedData<ProfileModel.Data>()!!.ponta_point)
        assertTrue(backend.server.accounts.findBy("email", "budi@example.com")!!.profile.get("ponta_id").asString.isNotEmpty())
    }
}
