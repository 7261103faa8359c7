/*
 * Drives the confirm-vehicle screen under Robolectric against the stub backend. The test first
 * gets a VIN's search-vin answer straight from the server and passes it to the screen as its data
 * extra. It then checks the shown fields, clicks submit and polls the server's vehicle list until
 * that VIN appears. Each test instance builds its own backend and starts Koin, and the teardown
 * stops both so that the next instance can start Koin again.
 */
package vehicles

import android.app.Application
import android.content.Intent
import android.widget.TextView
import bookings.call
import com.google.gson.Gson
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.view.LoadingButton
import id.co.sellara.mitsubishimotors.features.vehicle.model.SearchVINResultModel
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleConfirmActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Confirm vehicle: the searched VIN's data shown, and confirming adds the vehicle to the user's list on the server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VehicleConfirmScreenTest {
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    @Test
    fun confirmingTheSearchedVinAddsTheVehicle() {
        val token = backend.signIn()
        val vin = "MHMA1VIN000000002"
        // The screen's "data" extra is the search-vin answer.
        val found = backend.server.call("POST", "warranty/search-vin", """{"vin":"$vin"}""", token).getAsJsonObject("data")
        // The same JSON is deserialised into the screen's model, so the texts the screen shows can
        // be compared with the raw fields of found.
        val data = Gson().fromJson(found, SearchVINResultModel::class.java)
        val intent = Intent(backend.app, VehicleConfirmActivity::class.java).putExtra("data", data)
        val screen = Robolectric.buildActivity(VehicleConfirmActivity::class.java, intent).setup().get()
        assertEquals(vin, screen.findViewById<TextView>(R.id.tv_car_vin).text.toString())
        assertEquals(found.get("variant_name").asString, screen.findViewById<TextView>(R.id.tv_car_type).text.toString())

        screen.findViewById<LoadingButton>(R.id.btn_submit_confirm_vehicle).button.performClick()
        val mine = { backend.server.call("GET", "realtime-booking/vehicle", null, token).getAsJsonArray("data") }
        // Confirming posts asynchronously. mine queries the server again on each call, so the wait
        // ends once the new user's list holds exactly one vehicle.
        backend.waitFor { mine().size() == 1 }
        assertEquals(vin, mine()[0].asJsonObject.get("vinNumber").asString)
    }
}
