/*
 * Builds RealtimeBookingViewModel from Koin against the stub server and checks that fetching the
 * disclaimer publishes the server's text on disclaimerLive. The test adds its own small module
 * that provides VehicleRepository. It then starts the fetch and polls the LiveData, idling the
 * main looper between checks.
 */
package bookings

import android.app.Application
import android.os.Looper
import id.co.sellara.mitsubishimotors.features.vehicle.source.VehicleDataSource
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import shared.stopApp
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.GetVehicleModules
import unnamed.RealtimeBookingViewModel
import unnamed.RealtimeServiceBookingModule
import unnamed.VehicleRepository
import unnamed.koinModules

/** The realtime booking view model, built by its Koin module, shows the disclaimer the server sends. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RealtimeBookingTest {
    private val server = StubServer.start()

    @After
    fun stop() = stopApp(server)

    @Test
    fun disclaimerIsFetched() {
        // The property is set before Koin starts, so the app's modules use the stub's URL.
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // VehicleModules, which registers VehicleRepository, is still left out.
        val vehicles = module {
            // Retrofit points at the stub's base URL and uses the OkHttp client Koin provides; the
            // second get() supplies the repository's other dependency.
            single { VehicleRepository(Retrofit.Builder().baseUrl(server.baseUrl).client(get())
                .addConverterFactory(GsonConverterFactory.create()).build().create(VehicleDataSource::class.java), get()) }
        }
        // The extra vehicles module is listed with the rest, so the view model's repository
        // dependency can be resolved.
        startKoin { androidContext(app); modules(koinModules + GetVehicleModules.modules + RealtimeServiceBookingModule.modules + vehicles) }
        CacheStore.init(app)
        // Resolved from the global Koin context started above.
        val vm: RealtimeBookingViewModel = GlobalContext.get().get()

        vm.fetchRealtimeBookingDisclaimer()
        // A 30-second wall-clock limit; the loop exits early as soon as the LiveData has a value.
        val end = System.currentTimeMillis() + 30_000
        while (vm.disclaimerLive.value == null && System.currentTimeMillis() < end) {
            // Idling the main looper delivers any value the background fetch posted; the sleep
            // gives the request time to finish.
            shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20)
        }
        // On timeout, the value is null and this assertion fails with a mismatch.
        assertEquals("Estimasi biaya dapat berubah setelah pemeriksaan di dealer.", vm.disclaimerLive.value?.data?.disclaimer)
    }
}
