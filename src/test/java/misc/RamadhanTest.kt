/*
 * Checks that the prayer-time request, sent through the view model to a local stub server, yields
 * six entries in a fixed order, and that the second entry has the expected time. Before each test,
 * setup points the API setting at the stub, initializes the cache store and starts Koin. The
 * shared stopApp then tears this down afterwards.
 */
package misc

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Dispatchers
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
import unnamed.CacheStore
import unnamed.RamadhanModules
import unnamed.RamadhanViewModel
import unnamed.networkModules
import shared.idleUntil
import shared.stopApp

/** Ramadhan: the prayer times for a place come from the backend, six in display order. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class RamadhanTest {

    private val server = StubServer.start()

    @Before
    fun pointAtServer() {
        // This is set before startKoin, so any module that reads this property when it is created
        // sees the stub's address.
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        CacheStore.init(RuntimeEnvironment.getApplication())
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModules + RamadhanModules.modules)
        }
    }

    @After
    fun stop() = stopApp(server)

    @Test
    fun prayerTimesForJakarta() {
        val vm = KoinJavaComponent.get(RamadhanViewModel::class.java)
        // The request runs in a fire-and-forget coroutine on the main dispatcher, so the test
        // polls with idleUntil rather than joining it.
        GlobalScope.launch(Dispatchers.Main) { vm.getJadwalSholat("2026-03-01", -6.2, 106.85) }
        assertTrue(idleUntil { vm.jadwalSholatLiveData.value != null })
        // Index 1 is the second entry, which is Subuh in the order checked on the next line.
        assertEquals("04:35", vm.jadwalSholatLiveData.value!![1].time)
        assertEquals(listOf("Imsak", "Subuh", "Dhuhur", "Ashar", "Magrib", "Isya"), vm.jadwalSholatLiveData.value!!.map { it.name })
    }
}
