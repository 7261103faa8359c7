package booklet

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleDetailBackUpActivity
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehiclePreviewServiceBookletActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.UserManualKatalogActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.VehicleDataFragment
import unnamed.VehicleViewModel
import vehicles.VehicleBackend
import java.io.File
import shared.click

/** Service booklet and owner manual by e-mail, from the vehicle data tab of the vehicle detail (BackUp) screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookletScreensTest {
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    /** Signs in, registers the test VIN, opens its detail screen and taps [button] on the vehicle data tab; returns the detail screen. */
    private fun tapOnDataTab(button: Int): VehicleDetailBackUpActivity {
        backend.ownTestVehicle()
        val vm = GlobalContext.get().get<VehicleViewModel>()
        runBlocking { vm.getVehicle() }
        backend.waitFor { vm.vehicles.value != null }
        val intent = Intent(backend.app, VehicleDetailBackUpActivity::class.java).putExtra("vehicle_id", vm.vehicles.value!!.single().id)
        val detail = Robolectric.buildActivity(VehicleDetailBackUpActivity::class.java, intent).setup().get()
        fun tab() = detail.supportFragmentManager.fragments.filterIsInstance<VehicleDataFragment>().firstOrNull()?.view
        backend.waitFor { tab()?.findViewById<TextView>(R.id.wc_vin_tv)?.text?.toString() == VIN }
        click(tab()!!.findViewById(button))
        return detail
    }

    /** Taps [button] on the vehicle data tab as [tapOnDataTab] does; returns the screen that opens. */
    private fun <T : AppCompatActivity> openFromDataTab(button: Int, screen: Class<T>): T {
        val detail = tapOnDataTab(button)
        backend.waitFor { shadowOf(detail).peekNextStartedActivity() != null }
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(screen.name, next.component?.className)
        return Robolectric.buildActivity(screen, next).setup().get()
    }

    /** The model year's booklet is downloaded from the server and shown; the button mails it, and the screen's title gives the server's message. */
    @Test
    fun serviceBookletIsShownAndMailed() {
        val screen = openFromDataTab(R.id.vehicle_data_btn_service_booklet, VehiclePreviewServiceBookletActivity::class.java)
        val file = File(screen.cacheDir, "Service_Booklet_Alpha")
        backend.waitFor { file.length() > 0 && screen.findViewById<View>(R.id.pb_pdf_loader).visibility == View.GONE }
        assertTrue(file.readText(Charsets.ISO_8859_1).startsWith("%PDF"))

        click(screen.findViewById<Button>(R.id.btn_download_service_booklet))
        backend.waitFor { screen.title == "Dokumen telah dikirim ke budi@example.com" }
    }

    /** No booklet for the model year at the server: the tap says the file is not available, and no screen opens. */
    @Test
    fun missingServiceBookletIsReported() {
        backend.server.seed.add("service_booklets", com.google.gson.JsonArray()) // no booklets at the backend
        val detail = tapOnDataTab(R.id.vehicle_data_btn_service_booklet)
        backend.waitFor { ShadowToast.getTextOfLatestToast() == "File not available" }
        assertEquals(null, shadowOf(detail).peekNextStartedActivity())
    }

    /** The vehicle's owner manual (its model and year) is downloaded and shown; the mail button then appears and mails it. */
    @Test
    fun ownerManualIsShownAndMailed() {
        val screen = openFromDataTab(R.id.vehicle_data_btn_download, UserManualKatalogActivity::class.java)
        val mail = screen.findViewById<Button>(R.id.btn_download)
        val file = File(screen.cacheDir, "Owner_Manual_Alpha_2023")
        backend.waitFor { mail.visibility == View.VISIBLE && file.length() > 0 }
        assertTrue(file.readText(Charsets.ISO_8859_1).contains("Buku manual Alpha 2023"))

        click(mail)
        backend.waitFor { ShadowToast.getTextOfLatestToast() == "Dokumen telah dikirim ke budi@example.com" }
    }

    /** An account without an e-mail (signed up by phone): the server refuses the mail, and the screen shows its message. */
    @Test
    fun ownerManualMailWithoutAnEmailIsRefused() {
        val screen = openFromDataTab(R.id.vehicle_data_btn_download, UserManualKatalogActivity::class.java)
        val mail = screen.findViewById<Button>(R.id.btn_download)
        backend.waitFor { mail.visibility == View.VISIBLE }
        backend.server.accounts.users().single().profile.addProperty("email", "")

        click(mail)
        backend.waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Email belum diisi di profil" }
    }

    companion object {
        private const val VIN = "MHMA1VIN000000001"
    }
}
