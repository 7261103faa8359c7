/*
 * Opens the vehicle and user-manual screens under Robolectric and drives them with clicks, spinner
 * choices and typed text. It checks the toasts, dialogs, fragments and started activities that
 * result. Koin starts in the constructor, so each test, signed in or not, has the view models the
 * screens inject, and the teardown stops Koin and then the backend. Tests that need an owned
 * vehicle call ownVehicle. waitFor keeps running the main looper while the answers arrive on
 * OkHttp threads.
 */
package vehicles

import android.app.Application
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.user_manual.view.UserManualSearchByYearNModelActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleActivateWarranty
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehiclePdiPktActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleSignatureActivity
import android.Manifest
import android.content.Intent
import android.widget.Button
import android.widget.ImageView
import org.robolectric.Shadows.shadowOf
import id.co.sellara.mitsubishimotors.features.user_manual.view.ViewOwnerManualOnlineActivity
import org.robolectric.shadows.ShadowDialog
import org.koin.core.context.GlobalContext
import unnamed.ErrorMessageDialogFragment
import unnamed.VinSearchViewModel
import unnamed.WarrantyDialogFragment
import id.co.sellara.mitsubishimotors.base.view.LoadingButton
import id.co.sellara.mitsubishimotors.features.vehicle.view.InputEngineNumberActivity
import com.chaos.view.PinView
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import unnamed.GetVehicleModules
import unnamed.NavigationTabs
import unnamed.UserManualModule
import unnamed.koinModules
import shared.click

/** The vehicle screens, opened under Robolectric on the Koin modules MyApp joins, against the stub backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VehicleScreensTest {
    private val backend = VehicleBackend()
    private val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules

    /**
     * JUnit makes a new instance for each test, so this runs before every test body. The stopKoin
     * in the teardown lets the next instance start Koin again.
     */
    init {
        startKoin { androidContext(backend.app); modules(koinModules + GetVehicleModules.modules + UserManualModule.modules + vehicleModules) }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    /** User manual: the models come from the backend; a model picked and searched lists its manuals; "Kirim ke Email" mails one. */
    @Test
    fun userManualSearchListsTheModelsManuals() {
        backend.signIn()
        val screen = Robolectric.buildActivity(UserManualSearchByYearNModelActivity::class.java).setup().get()
        val model = screen.findViewById<Spinner>(R.id.spinnerSelectModel)
        val search = screen.findViewById<RelativeLayout>(R.id.btn_cari)
        // The first entry of the model spinner is a fixed prompt, checked just below. More than
        // one entry therefore means the models from the backend have arrived.
        backend.waitFor { model.adapter.count > 1 }
        assertEquals("Pilih Kendaraan*", model.adapter.getItem(0))
        click(search)
        // A search before any model is picked is refused with a toast. The year spinner stays
        // disabled until a model is chosen.
        assertEquals("Silahkan pilih model terlebih dahulu", ShadowToast.getTextOfLatestToast())
        assertFalse(screen.findViewById<Spinner>(R.id.spinnerSelectYear).isEnabled)
        model.setSelection(1)
        // Choosing entry 1, the first real model, makes the screen enable the year spinner, and
        // the wait holds the search until that happens.
        backend.waitFor { screen.findViewById<Spinner>(R.id.spinnerSelectYear).isEnabled }
        click(search)
        val list = screen.findViewById<RecyclerView>(R.id.rvOwnerManual)
        backend.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // measure and layout create the row views, so findViewHolderForAdapterPosition(0) returns
        // a holder instead of null.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        val title = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.title).text.toString()
        // The title ends with one more word after the model name; substringBeforeLast drops it
        // before the comparison.
        assertEquals("Buku manual ${model.selectedItem}", title.substringBeforeLast(' '))
        // "Baca Online" opens the viewer; "Kirim ke Email" does not.
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        click(row.findViewById<Button>(R.id.btn_baca_online))
        assertEquals(ViewOwnerManualOnlineActivity::class.java.name, shadowOf(screen).nextStartedActivity.component?.className)
        click(row.findViewById<Button>(R.id.btn_download_owner_manual))
        // null here means the e-mail button started no activity. Its only result is the toast
        // awaited below, which names the signed-in user's address.
        assertEquals(null, shadowOf(screen).nextStartedActivity)
        backend.waitFor { ShadowToast.getTextOfLatestToast() == "Dokumen telah dikirim ke budi@example.com" }
    }

    /**
     * Signs in, registers the seeded VIN through the engine-number flow and returns that VIN for
     * the screen intents.
     */
    private fun ownVehicle(): String {
        backend.ownTestVehicle()
        return VIN
    }

    /**
     * Collects the message text of every dialog Robolectric has recorded as shown. mapNotNull
     * drops any dialog without the standard message view.
     */
    private fun dialogTexts() = ShadowDialog.getShownDialogs().mapNotNull { it.findViewById<TextView>(android.R.id.message)?.text?.toString() }

    /** PDI document: "send by e-mail" asks the backend, which mails it; the screen says so. */
    @Test
    fun pdiScreenSendsTheDocumentByEmail() {
        ownVehicle()
        val intent = Intent(backend.app, VehiclePdiPktActivity::class.java).putExtra("vin", VIN).putExtra("type", "PDI")
        val screen = Robolectric.buildActivity(VehiclePdiPktActivity::class.java, intent).setup().get()
        click(screen.findViewById<Button>(R.id.btn_download))
        backend.waitFor { "File berhasil dikirim, silahkan cek email" in dialogTexts() }
    }

    /** Warranty from the PDI screen: consent comes first, then the document must have arrived. */
    @Test
    fun pdiScreenHoldsTheSignatureUntilConsentAndDocument() {
        // This test neither signs in nor registers the vehicle. Each click is judged only by the
        // latest toast.
        val intent = Intent(backend.app, VehiclePdiPktActivity::class.java).putExtra("vin", VIN).putExtra("type", "PDI").putExtra("active_warranty", false)
        val screen = Robolectric.buildActivity(VehiclePdiPktActivity::class.java, intent).setup().get()
        val activate = screen.findViewById<Button>(R.id.btn_active_warranty)
        click(activate)
        assertEquals("Mohon untuk mencentang persetujuan inspeksi kendaraan terlebih dahulu", ShadowToast.getTextOfLatestToast())
        click(screen.findViewById<ImageView>(R.id.iv_check))
        click(activate)
        assertEquals("PDI belum diterima oleh sistem.", ShadowToast.getTextOfLatestToast())
    }

    /** Signature: the signed pad activates the warranty and opens the activation screen with the VIN. */
    @Test
    fun signatureActivatesTheWarranty() {
        ownVehicle()
        // The permission is granted before the screen is built, so the activity finds it already
        // held.
        shadowOf(backend.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val intent = Intent(backend.app, VehicleSignatureActivity::class.java).putExtra("data_vin", VIN)
        val screen = Robolectric.buildActivity(VehicleSignatureActivity::class.java, intent).setup().get()
        click(screen.findViewById<Button>(R.id.btn_activate_warranty))
        // peekNextStartedActivity leaves the intent in the queue, so the wait can poll without
        // taking it. nextStartedActivity then takes it for the checks.
        backend.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(VehicleActivateWarranty::class.java.name, next.component!!.className)
        assertEquals(VIN, next.getStringExtra(VehicleActivateWarranty.VIN_NUMBER_KEY))
    }

    /** Activation done: "finish" looks up the vehicle's after-sales benefit and opens it by deep link. */
    @Test
    fun activatedWarrantyLeadsToTheAfterSalesBenefit() {
        ownVehicle()
        val intent = Intent(backend.app, VehicleActivateWarranty::class.java).putExtra(VehicleActivateWarranty.VIN_NUMBER_KEY, VIN)
        val screen = Robolectric.buildActivity(VehicleActivateWarranty::class.java, intent).setup().get()
        click(screen.findViewById<Button>(R.id.btn_finish))
        backend.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val link = shadowOf(screen).nextStartedActivity.data.toString()
        // The benefit id in the middle of the link comes from the server, so only the fixed start
        // and the VIN ending are compared. The link itself serves as the failure message.
        assertTrue(link, link.startsWith("sellara://mvrevamp?type=detailAfterSales&id=") && link.endsWith("&vinAfterSales=$VIN"))
    }

    /** Add by engine number: an empty number is refused, a wrong one gets the backend's refusal, the right one offers the warranty. */
    @Test
    fun engineNumberScreenRegistersTheVehicle() {
        backend.signIn()
        // The screen's data extra is the VIN search result, fetched through the view model that
        // Koin builds.
        val search = GlobalContext.get().get<VinSearchViewModel>()
        runBlocking { search.searchVin(VIN) }
        backend.waitFor { search.result.value != null }
        val intent = Intent(backend.app, InputEngineNumberActivity::class.java).putExtra("data", search.result.value)
        val screen = Robolectric.buildActivity(InputEngineNumberActivity::class.java, intent).setup().get()
        val submit = screen.findViewById<LoadingButton>(R.id.btn_submit_confirm_input_engine).button
        submit.performClick()
        // An empty engine number is refused with a toast that can be read right after the click,
        // before any wait.
        assertEquals("maaf nomor mesin tidak boleh kosong", ShadowToast.getTextOfLatestToast())

        screen.findViewById<PinView>(R.id.inputEngineNumber).setText("4A91AB9999")
        submit.performClick()
        // The dialog fragments are found by tag: the wrong number must bring up the error dialog
        // and the right one the warranty dialog. Each is awaited, because the answer arrives
        // asynchronously.
        backend.waitFor { screen.supportFragmentManager.findFragmentByTag("error dialog") is ErrorMessageDialogFragment }
        screen.findViewById<PinView>(R.id.inputEngineNumber).setText("4A91AB0001")
        submit.performClick()
        backend.waitFor { screen.supportFragmentManager.findFragmentByTag("success dialog") is WarrantyDialogFragment }
    }

    private companion object {
        /**
         * Same value as VehicleBackend.VIN, the VIN that the server's seed registers by its engine
         * number.
         */
        const val VIN = "MHMA1VIN000000001"
    }
}
