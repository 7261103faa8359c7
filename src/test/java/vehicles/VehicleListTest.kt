/*
 * Checks that the vehicle view model built by the vehicle Koin modules lists the signed-in user's
 * vehicles. The vehicle is first registered through a HomeViewModel built by hand, and Koin is
 * started only after that, so the listing goes through the modules the app joins. The teardown
 * stops Koin and then the backend, which also clears the API setting.
 */
package vehicles

import android.app.Application
import id.co.sellara.mitsubishimotors.features.getvehicle.GetVehicleDataSource
import id.co.sellara.mitsubishimotors.features.vehicle.source.VehicleDataSource
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.GetVehicleModules
import unnamed.GetVehicleRepository
import unnamed.HomeViewModel
import unnamed.Resource
import unnamed.NavigationTabs
import unnamed.VehicleRepository
import unnamed.VehicleViewModel
import unnamed.koinModules

/** My vehicles: the list the vehicle screens show, from the view model that VehicleModules builds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VehicleListTest {
    private val backend = VehicleBackend()
    // VehicleModules is internal to the app's compilation unit; MyApp joins these same modules.
    private val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    @Test
    fun listsTheUsersVehicles() {
        // Signing in creates a new user, so the only vehicle that user has is the one registered
        // below.
        backend.signIn()
        val home = HomeViewModel(VehicleRepository(backend.dataSource(VehicleDataSource::class.java), backend.network),
            GetVehicleRepository(backend.dataSource(GetVehicleDataSource::class.java), backend.network))
        home.submitEngineNumber("MHMA1VIN000000001", "4A91AB0001")
        backend.waitFor { home.engineNumberResult.value is Resource.ResourceSuccess }

        // Koin starts only after registration, because the view model built by hand does not need
        // it. The vehicle modules come from the object read by reflection above.
        startKoin { androidContext(backend.app); modules(koinModules + GetVehicleModules.modules + vehicleModules) }
        val vm = GlobalContext.get().get<VehicleViewModel>()
        runBlocking { vm.getVehicle() }
        backend.waitFor { vm.vehicles.value != null }
        // Exactly one VIN is expected. A vehicle from any other source would change the mapped
        // list and fail this check.
        assertEquals(listOf("MHMA1VIN000000001"), vm.vehicles.value!!.map { it.vin })
    }
}
