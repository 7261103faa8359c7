/*
 * Drives SettingViewModel directly. toogleChange flips the notification feature only once a device
 * id is stored. clearSession must return the state to Idle and drop the session token, while the
 * home tutorial flag and the stored app version stay.
 */
package accounts

import android.app.Application
import id.co.sellara.mitsubishimotors.features.getprofile.GetProfileDataSource
import id.co.sellara.mitsubishimotors.setting.SettingDataSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.CachePrefs
import unnamed.GetProfileRepository
import unnamed.SettingRepository
import unnamed.SettingViewModel

/** Settings: the notification switch is kept only once the server took it; logout drops the session, not the intros. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsTest {
    private val backend = AccountsBackend()

    @After
    fun stop() = backend.stop()

    private fun viewModel() = SettingViewModel(
        SettingRepository(backend.dataSource(SettingDataSource::class.java), backend.network),
        GetProfileRepository(backend.dataSource(GetProfileDataSource::class.java), backend.network)
    )

    @Test
    fun notificationToggleAndLogout() {
        backend.signIn()
        // Set before logout so the later check can show clearSession leaves this flag alone.
        CachePrefs.setShowTutorialHome(true)
        val vm = viewModel()
        // runBlocking waits for the change to finish before the assertion below it.
        runBlocking { vm.toogleChange("0") }
        // The server wants the device's push token: without one nothing changes.
        assertTrue(vm.isFeatureEnabled())

        CachePrefs.setDeviceId("fcm-device-1")
        // With the device id stored, "0" turns the feature off and "1" turns it back on.
        runBlocking { vm.toogleChange("0") }
        assertFalse(vm.isFeatureEnabled())
        runBlocking { vm.toogleChange("1") }
        assertTrue(vm.isFeatureEnabled())

        vm.clearSession()
        assertTrue(vm.stateLiveData.value is SettingViewModel.SettingViewState.Idle)
        assertNull(CachePrefs.getSessionToken())
        assertTrue(CachePrefs.isShowTutorialHome())
        // The stored app version must still read 118 after clearSession.
        assertEquals(118, CachePrefs.getPrefAppVersion())
    }
}
