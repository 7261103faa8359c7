/*
 * Drives the vehicle form opened by deep link, filling it from the stub server's first model,
 * variant and colour and saving with a given plate. After the save, the tests either read the
 * user's vehicles straight from the server, watch for the welcome-note dialog that the server's
 * seed controls, or check that the form refuses an empty plate. When a note is shown, the form
 * stays open until the note is closed. When the server has no note list, the form finishes just as
 * it does with no note.
 */
package vehmore

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import bookings.call
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import vehicles.VehicleBackend
import java.time.Duration
import shared.click

/** Adding a vehicle by its police number on the vehicle form (`sellara://mvrevamp?type=form`): plate checked, vehicle saved. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class PoliceNumberAddTest {
    /**
     * Each test instance gets a fresh backend and Koin context, and stopApp in the teardown stops
     * both.
     */
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    /** Opens the form, chooses the server's first model, variant and colour, types the fields and saves. */
    private fun fillAndSave(plate: String): VehicleContainerActivity {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://mvrevamp?type=form"))
        val screen = Robolectric.buildActivity(VehicleContainerActivity::class.java, link).setup().get()
        // The spinner and its adapter are both looked up with safe calls inside the wait, so a
        // view or adapter that is not there yet just keeps the loop going. More than one entry
        // means the server's models have arrived.
        backend.waitFor { screen.findViewById<Spinner>(R.id.spinnerSelectVehicle)?.adapter?.let { it.count > 1 } == true }
        screen.findViewById<Spinner>(R.id.spinnerSelectVehicle).setSelection(1)
        val variants = screen.findViewById<Spinner>(R.id.spinnerSelectVariant)
        val colours = screen.findViewById<Spinner>(R.id.spinnerSelectColor)
        // Choosing a model makes the form fill the variant and colour spinners. Index 1 skips
        // entry 0 in each spinner, as with the model spinner.
        backend.waitFor { variants.adapter.count > 1 && colours.adapter.count > 1 }
        variants.setSelection(1)
        colours.setSelection(1)
        screen.findViewById<EditText>(R.id.yearProduction).setText("2023")
        screen.findViewById<EditText>(R.id.noPolice).setText(plate)
        screen.findViewById<EditText>(R.id.noKerangka).setText("MHMA1MANUAL000001")
        // The wait runs the main looper until both selections have settled, and only then is save
        // clicked.
        backend.waitFor { variants.selectedItemPosition == 1 && colours.selectedItemPosition == 1 }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<Button>(R.id.btnSave).performClick()
        return screen
    }

    @Test
    fun vehicleIsAddedByItsPoliceNumber() {
        val token = backend.signIn()
        val screen = fillAndSave("B 1234 XYZ")
        // The server checks the plate, saves the vehicle; the form closes.
        backend.waitFor { screen.isFinishing }
        val mine = backend.server.call("GET", "vehicle", null, token).getAsJsonArray("data")
        // The user was created by this test, so exactly one vehicle is expected; single() fails on
        // none or several.
        assertEquals("B 1234 XYZ", mine.single().asJsonObject.get("plate_number").asString)
        assertEquals("MHMA1MANUAL000001", mine.single().asJsonObject.get("vehicle_chassis").asString)
    }

    /** A welcome note for added vehicles at the server: after the save it shows with its text, and closing it closes the form. */
    @Test
    fun welcomeNoteShowsAfterTheSave() {
        // A note of the after-add type is added to the seed data before anything is requested, so
        // the note request made after the save returns it.
        backend.server.seed.getAsJsonArray("welcome_notes")
            .add(com.google.gson.JsonParser.parseString("""{"Id":3,"Name":"added","Title":"Terima kasih","Text":"Kendaraan Anda sudah terdaftar.","Type":"After-Add-Vehicle"}"""))
        backend.signIn()
        val screen = fillAndSave("B 1234 XYZ")
        // The note is the last showing dialog that holds the web view. Its text is checked through
        // the data last loaded into that web view.
        fun note() = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<WebView>(R.id.web_view) != null }
        backend.waitFor { note() != null }
        assertEquals("Kendaraan Anda sudah terdaftar.", shadowOf(note()!!.findViewById<WebView>(R.id.web_view)).lastLoadDataWithBaseURL.data)
        // Unlike in the other tests, the form stays open while the note shows, and closing the
        // note is what finishes the form.
        assertFalse(screen.isFinishing)
        click(note()!!.findViewById<View>(R.id.iv_close))
        backend.waitFor { screen.isFinishing }
    }

    /** The welcome-note request fails at the server: after the save the form closes, as with no note. */
    @Test
    fun failedWelcomeNoteClosesTheForm() {
        // Removing the seed key makes the server's note request fail. The save must still end with
        // the form closing.
        backend.server.seed.remove("welcome_notes")
        backend.signIn()
        val screen = fillAndSave("B 1234 XYZ")
        backend.waitFor { screen.isFinishing }
    }

    @Test
    fun emptyPoliceNumberIsRefused() {
        backend.signIn()
        // fillAndSave clicks save even with an empty plate. The refusal is checked on the field
        // straight away, with no waitFor, and the form must stay open.
        val screen = fillAndSave("")
        val plate = screen.findViewById<EditText>(R.id.noPolice)
        assertEquals(screen.getString(R.string.empty_police_number), plate.error?.toString())
        assertFalse(screen.isFinishing)
    }
}
