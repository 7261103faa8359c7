/*
 * Drives QrCodeViewModel and BengkelSiagaViewModel straight from Koin against VehicleBackend, with
 * no screen involved. The init block signs in before Koin starts, so every test runs as a
 * signed-in user. Koin gets the network, app-wide and profile modules plus the three emergency
 * declarations. Each test launches its call on the main dispatcher and waits on a LiveData for the
 * outcome.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // the Bengkel Siaga declarations are internal until ModuleDefinitions joins them

package features

import id.co.sellara.mitsubishimotors.features.bengkelsiaga.model.PostEmergencyModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.BengkelSiagaDataSourceModule
import unnamed.BengkelSiagaViewModel
import unnamed.CancelBookingRepositoryModule
import unnamed.CancelBookingViewModelModule
import unnamed.GetProfileModules
import unnamed.QrCodeViewModel
import unnamed.ResultEvent
import unnamed.allModules
import unnamed.networkModules
import vehicles.VehicleBackend

/** QR check-in and the roadside-emergency form, through their view models and the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class QrAndEmergencyTest {
    private val backend = VehicleBackend()
    /**
     * Each module is built from a function reference with a Module receiver, so module() runs that
     * declaration function against the new module.
     */
    private val emergencyModules: List<Module> = listOf(
        module(moduleDeclaration = BengkelSiagaDataSourceModule::declareDataSourceModule),
        module(moduleDeclaration = CancelBookingRepositoryModule::declareRepositoryModule),
        module(moduleDeclaration = CancelBookingViewModelModule::declareViewModelModule))

    init {
        backend.signIn()
        startKoin { androidContext(backend.app); modules(networkModules + allModules + GetProfileModules.modules + emergencyModules) }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    @Test
    fun scanningAnEventCodeChecksIn() {
        val vm = KoinJavaComponent.get(QrCodeViewModel::class.java)
        GlobalScope.launch(Dispatchers.Main) { vm.scanCode("EVT-PAMERAN-2025") }
        // The backend must know this code as an event, so the result is a CheckInEvent that
        // carries its dealer.
        backend.waitFor { vm.getScanResult().value != null }
        val checkIn = vm.getScanResult().value as QrCodeViewModel.ScanResult.CheckInEvent
        assertEquals("Dealer Sudirman", checkIn.data.dealer?.name)
    }

    @Test
    fun unknownCodeIsReported() {
        val vm = KoinJavaComponent.get(QrCodeViewModel::class.java)
        GlobalScope.launch(Dispatchers.Main) { vm.scanCode("NOPE") }
        // An unknown code surfaces on errorEventData, while the scan result stays unset.
        backend.waitFor { vm.errorEventData.value != null }
        assertEquals(null, vm.getScanResult().value)
    }

    @Test
    fun emergencyFormIsSent() {
        val vm = KoinJavaComponent.get(BengkelSiagaViewModel::class.java)
        GlobalScope.launch(Dispatchers.Main) {
            vm.submitForm(PostEmergencyModel("-6.2", "106.85", "2026-12-17", "08:00", "Jl. Sudirman", "Mogok", "Mesin mati", flag = "apps"))
        }
        // The form's success also arrives on errorEventData, as ResultEvent.Success, so that is
        // the LiveData to wait on.
        backend.waitFor { vm.errorEventData.value != null }
        val sent = vm.errorEventData.value
        assertTrue(sent is ResultEvent.Success)
        assertEquals("Permintaan bantuan telah dikirim", (sent as ResultEvent.Success).message)
    }
}
