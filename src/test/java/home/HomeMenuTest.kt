/*
 * Checks HomeRepository.fetchMenu against a fresh StubServer when the caller passes null, the
 * signed-out case. setUp points ApiConfig.SETTING at the server and starts Koin with the network
 * and home modules. tearDown stops Koin and the server and clears the property. The repository is
 * resolved from Koin, and its suspend fetchMenu runs under runBlocking.
 */
package home

import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.ApiResult
import unnamed.HomeModule
import unnamed.HomeRepository
import unnamed.networkModules

/** The home menu comes from the backend's menu endpoint as the items the home grid shows. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeMenuTest {

    private val server = StubServer.start()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModules + HomeModule.modules)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        System.clearProperty(ApiConfig.SETTING)
    }

    @Test
    fun menuOfLoggedOutUserHasTheDefaultItems() {
        val repository = get<HomeRepository>(HomeRepository::class.java)
        val result = runBlocking { repository.fetchMenu(null) }

        // Any result other than Success fails here, before the cast below.
        assertTrue(result is ApiResult.Success)
        val menu = (result as ApiResult.Success).data
        assertTrue(menu.default.isNotEmpty())
        assertEquals("Booking Servis", menu.default.first().name)
        // The "more" categories, taken together, must hold at least as many items as the default
        // grid.
        assertTrue(menu.more.flatMap { it.menu }.size >= menu.default.size)
        // The MORE dialog and the menu editor read these categories; only the app's own MORE tile opens the dialog.
        assertEquals(listOf("favorite", "new", "other-service"), menu.more.map { it.category_code })
        // None of the default, new or "more" items the server sends may carry the isMoreMenu flag.
        assertTrue((menu.default + menu.new + menu.more.flatMap { it.menu }).none { it.isMoreMenu })
    }
}
