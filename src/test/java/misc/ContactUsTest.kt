/*
 * Tests ContactUsInquiryViewModel directly against a StubServer, sending as a guest. Setup points
 * ApiConfig.SETTING at the server, initialises CacheStore, sets an empty session token and starts
 * Koin; shared stopApp runs afterwards. hitContactUs runs in a coroutine launched on the view
 * model, and the result is read from submitState.
 */
package misc

import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.ContactUsInquiryViewModel
import unnamed.ContactUsKoinModules
import unnamed.NavState
import unnamed.networkModules
import shared.idleUntil
import shared.stopApp

/** Contact us, leave a message: an empty name stops at the form; a full form reaches the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ContactUsTest {

    private val server = StubServer.start()

    @Before
    fun pointAtServer() {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        CacheStore.init(RuntimeEnvironment.getApplication())
        CachePrefs.setSessionToken("") // a guest: the backend takes the message without an account
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModules + ContactUsKoinModules.modules)
        }
    }

    @After
    fun stop() = stopApp(server)

    @Test
    fun emptyNameStopsThenFullFormIsSent() {
        val vm = KoinJavaComponent.get(ContactUsInquiryViewModel::class.java)
        // The view model serves as the CoroutineScope. send returns at once, so each step waits on
        // submitState.
        fun send(name: String) = vm.launch {
            // Only the name differs between the two sends; every other argument is a fixed form
            // value or a blank.
            vm.hitContactUs(1, name, "Jl. Merdeka 1", "budi@example.com", "0812345678", "Halo", "", "", "", "", 1)
        }
        send("")
        assertTrue(idleUntil { vm.submitState.value != null })
        // An empty name must leave submitState at Idle.
        assertEquals(NavState.Idle, vm.submitState.value)

        send("Budi")
        // The full form must move submitState to Initial.
        assertTrue(idleUntil { vm.submitState.value == NavState.Initial })
    }
}
