/*
 * Exercises the vehicle view models directly, outside any screen, against the stub backend. Most
 * tests build repositories by hand from Retrofit data sources and the connectivity checker. The
 * car catalogue test and the warranty test instead take objects from a Koin context that they
 * start themselves. Results are read from LiveData after waitFor has run the main looper, because
 * responses come back on OkHttp threads. Tests that call user endpoints sign in first, which
 * stores the session token in the cache preferences.
 */
package vehicles

import android.app.Application
import id.co.sellara.mitsubishimotors.features.user_manual.source.UserManualDataSource
import id.co.sellara.mitsubishimotors.features.getvehicle.GetVehicleDataSource
import id.co.sellara.mitsubishimotors.features.vehicle.source.VehicleDataSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.CarModules
import unnamed.CarViewModel
import unnamed.GetVehicleModules
import unnamed.GetVehicleRepository
import unnamed.HomeViewModel
import unnamed.Resource
import unnamed.ResultEvent
import unnamed.UserManualRepository
import unnamed.UserManualViewModel
import unnamed.VehiclePdiPktViewModel
import unnamed.VehicleRepository
import unnamed.VinSearchViewModel
import unnamed.VehicleSignatureViewModel
import unnamed.WarrantyViewModel
import unnamed.CachePrefs
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import java.io.File
import org.koin.android.ext.koin.androidContext
import unnamed.koinModules
import org.koin.core.context.startKoin

/** The vehicle jobs' view models against the stub backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VehicleJobsTest {
    private val backend = VehicleBackend()
    /**
     * This is a getter, not a stored value, so each use builds a new repository and data source.
     * All of them read the API setting that the backend placed in the system properties.
     */
    private val vehicles get() = VehicleRepository(backend.dataSource(VehicleDataSource::class.java), backend.network)

    @After
    fun stop() {
        // Koin is stopped in the teardown rather than in each test, because only some tests start
        // it. Stopping the backend also clears the API setting, so the next test's backend can set
        // its own port.
        stopKoin()
        backend.stop()
    }

    /** Car catalogue: the models list, then one model's detail, from the view model the Koin modules build. */
    @Test
    fun carCatalogueListsModelsAndOpensOne() {
        startKoin { androidContext(backend.app); modules(koinModules + GetVehicleModules.modules + CarModules.modules) }
        val vm = GlobalContext.get().get<CarViewModel>()
        // The carList value is read right after runBlocking returns, with no waitFor, so this test
        // expects it to be set by the time getListCar finishes.
        runBlocking { vm.getListCar() }
        val first = vm.carList.value!!.first()
        runBlocking { vm.getDetailCar(first.car_id) }
        assertEquals(first.brand_name, vm.carDetail.value!!.brand_name)
    }

    /** User manual: the model/year filter, then the manuals of the chosen model and year. */
    @Test
    fun userManualSearchByModelAndYear() {
        val vm = UserManualViewModel(
            UserManualRepository(backend.dataSource(UserManualDataSource::class.java), backend.network),
            GetVehicleRepository(backend.dataSource(GetVehicleDataSource::class.java), backend.network), vehicles)
        runBlocking { vm.getFilterData() }
        // Unlike in the catalogue test, this value is awaited with waitFor after the suspend call
        // returns.
        backend.waitFor { vm.filteredListLive.value != null }
        val filter = vm.filteredListLive.value!!.first()
        // The first filter entry supplies both the model and its first year. The check below
        // requires every returned manual to match that pair, and an empty list already fails the
        // check before it.
        runBlocking { vm.getOwnerManualByYearAndModelV2(filter.year.first(), filter.model) }
        backend.waitFor { vm.manualListLive.value != null }
        val manuals = vm.manualListLive.value!!
        assertTrue(manuals.isNotEmpty())
        assertTrue(manuals.all { it!!.model == filter.model && it.year == filter.year.first() })
    }

    /** Add by VIN: a known VIN gives its vehicle; an unknown one gives no result (the not-found screen). */
    @Test
    fun vinSearchFindsRegisteredVinOnly() {
        backend.signIn()
        val vm = VinSearchViewModel(vehicles)
        runBlocking { vm.searchVin("MHMA1VIN000000001") }
        backend.waitFor { vm.result.value != null }
        assertEquals("MHMA1VIN000000001", vm.result.value!!.vin)

        // Until the unknown VIN's answer arrives, result still holds the vehicle found above.
        // Waiting for null therefore ends only once that answer has cleared it.
        runBlocking { vm.searchVin("MHMA1VIN999999999") }
        backend.waitFor { vm.result.value == null }
        assertNull(vm.result.value)
    }

    /** Warranty documents: the PDI document is sent to the user's e-mail. */
    @Test
    fun pdiDocumentSentByEmail() {
        backend.signIn()
        val vm = VehiclePdiPktViewModel(vehicles)
        vm.downloadToEmail("MHMA1VIN000000001", isPdi = true)
        // loading turning false marks the end of the request. The outcome, including success,
        // arrives through errorEvent as a ResultEvent carrying a message.
        backend.waitFor { vm.loading.value == false }
        assertEquals("File berhasil dikirim, silahkan cek email", (vm.errorEvent.value as ResultEvent).message)
    }

    /** Add by engine number: the VIN's own engine number registers the vehicle; another one is refused. */
    @Test
    fun engineNumberMustMatchTheVin() {
        backend.signIn()
        val vm = HomeViewModel(vehicles, GetVehicleRepository(backend.dataSource(GetVehicleDataSource::class.java), backend.network))
        // engineNumberResult starts out null, so the first wait ends on whatever answer comes
        // back, and that answer must be a Failure. The second wait looks for success specifically,
        // because until the value changes it still holds the earlier failure.
        vm.submitEngineNumber("MHMA1VIN000000001", "4A91AB9999")
        backend.waitFor { vm.engineNumberResult.value != null }
        assertTrue(vm.engineNumberResult.value is Resource.Failure)

        vm.submitEngineNumber("MHMA1VIN000000001", "4A91AB0001")
        backend.waitFor { vm.engineNumberResult.value is Resource.ResourceSuccess }
        assertTrue(vm.engineNumberResult.value!!.data!!.vehicle_id != null)
    }

    /** Warranty: a new vehicle is reminded to activate; activating it with a signature ends the reminder. */
    @Test
    fun warrantyActivationWithSignatureEndsTheReminder() {
        backend.signIn()
        CachePrefs.cachedData = ProfileModel.Data(fullname = "Budi", phone = "08123456789")
        startKoin { androidContext(backend.app); modules(koinModules + GetVehicleModules.modules) }
        // The vehicle repository is built here, while the get-vehicle repository comes from Koin.
        // The WarrantyViewModel below comes from the same Koin context.
        val home = HomeViewModel(vehicles, GlobalContext.get().get())
        home.submitEngineNumber("MHMA1VIN000000001", "4A91AB0001")
        backend.waitFor { home.engineNumberResult.value is Resource.ResourceSuccess }

        val reminders = GlobalContext.get().get<WarrantyViewModel>()
        reminders.getPopupWarrantyList()
        backend.waitFor { reminders.warrantyList.value != null }
        assertEquals("MHMA1VIN000000001", reminders.warrantyList.value!!.data!!.single()!!.vin)

        // Three bytes in a temporary png file are enough to upload; activateWarranty takes the
        // file's path.
        val signature = File.createTempFile("signature", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val vm = VehicleSignatureViewModel(vehicles)
        runBlocking { vm.activateWarranty("MHMA1VIN000000001", signature.path) }
        backend.waitFor { vm.warranty.value == true }

        // The same view model is asked again. The wait ends once the activated VIN no longer
        // appears among the reminders.
        reminders.getPopupWarrantyList()
        backend.waitFor { reminders.warrantyList.value!!.data!!.isEmpty() }
    }
}
