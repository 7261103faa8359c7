/*
 * Tests NotificationViewModel against a VehicleBackend's signed-in user. inbox signs in before
 * starting Koin with the network and notification modules, then builds the view model from the
 * resolved repository. tearDown stops Koin and the server. Each test runs getNotification for one
 * tab index inside runBlocking.
 */
package home

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.NotificationRepository
import unnamed.NotificationViewModel
import unnamed.networkModules
import unnamed.notificationModules
import vehicles.VehicleBackend

/** The notification inbox lists the signed-in user's notifications of the selected tab. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class NotificationsTest {

    private val backend = VehicleBackend()

    @After
    fun tearDown() {
        stopKoin()
        backend.server.stop()
    }

    private fun inbox(): NotificationViewModel {
        backend.signIn()
        startKoin {
            androidContext(backend.app)
            modules(networkModules + notificationModules)
        }
        return NotificationViewModel(get(NotificationRepository::class.java))
    }

    @Test
    fun promoTabListsThePromoNotification() {
        val vm = inbox()
        // Tab 0 must hold exactly one notification, with this title.
        runBlocking { vm.getNotification(0) }

        assertEquals(listOf("Promo bulan ini"), vm.notifications.value!!.map { it.title })
        assertEquals(false, vm.isEmpty.value)
    }

    @Test
    fun tabWithoutNotificationsIsEmpty() {
        val vm = inbox()
        // The !! fails if isEmpty was never set, so the tab must both load and report itself
        // empty.
        runBlocking { vm.getNotification(1) }

        assertTrue(vm.isEmpty.value!!)
    }
}
