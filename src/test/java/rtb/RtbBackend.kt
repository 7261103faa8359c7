package rtb

import bookings.call
import id.co.sellara.mitsubishimotors.features.vehicle.source.VehicleDataSource
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import unnamed.CancelBookingModules
import unnamed.GetVehicleModules
import unnamed.RealtimeServiceBookingModule
import unnamed.VehicleRepository
import unnamed.koinModules
import vehicles.VehicleBackend

/** The stub backend with a signed-in user, and Koin with the real-time booking's modules. */
class RtbBackend {
    val backend = VehicleBackend()
    val token = backend.signIn()

    init {
        // VehicleModules, which registers VehicleRepository, is still left out.
        val vehicles = module { single { VehicleRepository(backend.dataSource(VehicleDataSource::class.java), get()) } }
        startKoin { androidContext(backend.app); modules(koinModules + GetVehicleModules.modules + RealtimeServiceBookingModule.modules + CancelBookingModules.modules + vehicles) }
    }

    /** A car of the user's (added through the server's vehicle endpoint); its vehicle id. */
    fun ownVehicle(): Int = backend.server.call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""", token)
        .getAsJsonObject("data").get("data_id").asInt

    fun stop() {
        stopKoin()
        backend.stop()
    }
}
