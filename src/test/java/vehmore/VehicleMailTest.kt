/*
 * Checks that two download buttons on the vehicle detail screen make the server mail a document.
 * openDetail registers a VIN for the signed-in user, reads the vehicle id back from the server and
 * opens the screen with it. Each test presses one button and reads the message of the last
 * AlertDialog that ShadowDialog reports as shown. The expected text names the signed-in account's
 * address.
 */
package vehmore

import android.app.Application
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import bookings.call
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleDetailActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import shared.settle
import unnamed.VehicleDetailFragment
import unnamed.SmartPackageFragment
import vehicles.VehicleBackend
import shared.click

/** The vehicle detail screen's mails: a digital document (its tab's list) and the smart package certificate. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VehicleMailTest {
    /**
     * A new instance per test gives each test its own started backend, stopped again in stop().
     */
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    /** Signs in, registers the seed's first VIN to the user and opens its detail screen. */
    private fun openDetail(): VehicleDetailActivity {
        val token = backend.signIn()
        backend.server.call("POST", "share-vin/vehicle", """{"vin":"MHMA1VIN000000001","engine_number":"4A91AB0001"}""", token)
        // The first entry of the user's vehicle list is taken as the vehicle just registered, and
        // its id becomes the intent's vehicle_id extra.
        val id = backend.server.call("GET", "vehicle", null, token).getAsJsonArray("data")[0].asJsonObject.get("id").asInt
        val intent = Intent(backend.app, VehicleDetailActivity::class.java).putExtra("vehicle_id", id)
        val screen = Robolectric.buildActivity(VehicleDetailActivity::class.java, intent).setup().get()
        val model = screen.findViewById<TextView>(R.id.tv_car_model)
        // The model text counts as loaded only once it is neither empty nor "-"; settle() then
        // runs pending work before the tests look up tabs and fragments.
        backend.waitFor { model.text.isNotEmpty() && model.text != "-" }
        settle()
        return screen
    }

    /** The message of the alert the screen shows once the server has mailed. */
    private fun mailedMessage(): String {
        // A lambda, so that each poll re-reads the shown dialogs; it gives null until an
        // AlertDialog with an android.R.id.message view has been shown.
        val message = { ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull()?.findViewById<TextView>(android.R.id.message)?.text }
        backend.waitFor { message() != null }
        return message().toString()
    }

    @Test
    fun digitalDocumentIsMailed() {
        val screen = openDetail()
        // Selects page index 2; rv_itemList is looked up again on each poll because it can be
        // absent until that page is built, and the wait ends at three rows.
        screen.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        backend.waitFor { (screen.findViewById<RecyclerView>(R.id.rv_itemList)?.adapter?.itemCount ?: 0) == 3 }
        // The model's documents from the server; the third is the audio manual, mailed through the digital-document call.
        val list = screen.findViewById<RecyclerView>(R.id.rv_itemList)
        val adapter = list.adapter!!
        // Row index 2, the third, is bound into a fresh holder outside the list's layout so that
        // its download button can be clicked.
        val row = adapter.createViewHolder(list, adapter.getItemViewType(2)).also { adapter.bindViewHolder(it, 2) }
        click(row.itemView.findViewById<Button>(R.id.btnDownload))
        assertEquals("Dokumen telah dikirim ke budi@example.com", mailedMessage())
    }

    @Test
    fun smartPackageCertificateIsMailed() {
        val screen = openDetail()
        // single() demands exactly one VehicleDetailFragment; the smart package fragment lives in
        // that fragment's child manager under SmartPackageFragment.TAG and is waited for until its
        // view exists.
        val data = screen.supportFragmentManager.fragments.filterIsInstance<VehicleDetailFragment>().single()
        backend.waitFor { data.childFragmentManager.findFragmentByTag(SmartPackageFragment.TAG)?.view != null }
        val smart = data.childFragmentManager.findFragmentByTag(SmartPackageFragment.TAG)!!
        click(smart.requireView().findViewById<Button>(R.id.btn_download_certificate))
        assertEquals("Dokumen telah dikirim ke budi@example.com", mailedMessage())
    }
}
