/*
 * Tests DealerViewModel's filtered dealer search against a StubServer. Setup points
 * ApiConfig.SETTING at the server, initialises CacheStore and starts Koin; shared stopApp runs
 * afterwards. getDealerFilterApply runs in a coroutine launched on the view model, and results are
 * awaited on its dealers LiveData.
 */
package misc

import android.os.Looper
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerFilter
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.DealerModules
import unnamed.DealerViewModel
import unnamed.networkModules
import shared.idleUntil
import shared.stopApp

@Config(application = android.app.Application::class)
/** Dealer finder: the view model that MyApp's Koin builds searches the backend's dealers. */
@RunWith(RobolectricTestRunner::class)
class DealerTest {

    private val server = StubServer.start()

    @Before
    fun pointAtServer() {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        CacheStore.init(RuntimeEnvironment.getApplication())
        // MyApp's module lists that hold the network and the dealer finder's definitions.
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModules + DealerModules.modules)
        }
    }

    @After
    fun stop() = stopApp(server)

    /**
     * A getter, so each read asks Koin again; each test copies it into a local so that its
     * launches and asserts use a single instance.
     */
    private val vm get() = KoinJavaComponent.get(DealerViewModel::class.java)

    @Test
    fun searchAndProvinceFilterReachTheBackend() {
        val vm = vm
        vm.launch { vm.getDealerFilterApply(DealerFilter(q = "Sudirman")) }
        assertTrue(idleUntil { vm.dealers.value != null })
        assertEquals(listOf("Dealer Sudirman"), vm.dealers.value!!.map { it.name })
        // A text query alone leaves filterActive false.
        assertEquals(false, vm.filterActive.value)

        vm.launch { vm.getDealerFilterApply(DealerFilter(province = 32)) }
        assertTrue(idleUntil { vm.dealers.value!!.size == 2 })
        // The province filter returns only dealers of province 32 and sets filterActive.
        assertTrue(vm.dealers.value!!.all { it.province_id == 32 })
        assertEquals(true, vm.filterActive.value)
    }

    /** The second page of a filtered list comes after the first, which stays. */
    @Test
    fun nextPageOfAFilteredListIsAddedAfterTheFirst() {
        // Ten copies of the first seeded dealer, with ids 101 to 110, are added before loading, so
        // a filter that matches them gives more rows than one page holds.
        val dealers = server.seed.getAsJsonArray("dealers")
        (101..110).forEach { id -> dealers.add(dealers[0].deepCopy().asJsonObject.apply { addProperty("dealer_id", id) }) }
        val vm = vm
        vm.launch { vm.getDealerFilterApply(DealerFilter(province = 31)) }
        // The first page holds 10 dealers.
        assertTrue(idleUntil { vm.dealers.value?.size == 10 })
        // Page 1 asks for the next page, which must grow the list from 10 to 13.
        vm.launch { vm.getDealerFilterApply(DealerFilter(province = 31), 1) }
        assertTrue(idleUntil(5_000) { vm.dealers.value!!.size == 13 })
        // All 13 ids must be distinct, so the next page was appended rather than the first page
        // repeated.
        assertEquals(13, vm.dealers.value!!.map { it.dealer_id }.distinct().size)
    }
}
