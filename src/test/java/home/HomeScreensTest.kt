/*
 * Robolectric tests that open the home part's screens and follow where they lead, against a
 * VehicleBackend. Each test calls start with the Koin modules it needs on top of the app and
 * network modules. It then builds its screen from a deep link resolved through the manifest, from
 * an explicit intent, or from a navigator call. next waits for the intent a screen starts, and tap
 * advances the clock before each click. The two warranty pop-up tests share openWarrantyPopUp,
 * which loads the reminder list and shows the dialog for its single reminder.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // SpkTrackerModule, VehicleModules are internal

package home

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.github.gcacace.signaturepad.views.SignaturePad
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.home.HomeActivity
import id.co.sellara.mitsubishimotors.features.home.HomeContainerActivity
import id.co.sellara.mitsubishimotors.features.spktracker.view.SpkSignatureActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleActivateWarranty
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehiclePdiPktActivity
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import shared.idleUntil
import unnamed.CachePrefs
import unnamed.ContactUsKoinModules
import unnamed.FeedNavigator
import unnamed.GetVehicleModules
import unnamed.appModules
import unnamed.PromoDetailFragment
import unnamed.SpkTrackerModule
import unnamed.VehicleModules
import unnamed.WarrantyDetailDialog
import unnamed.WarrantyDialog
import unnamed.WarrantyViewModel
import unnamed.networkModules
import vehicles.VehicleBackend

/** The home part's screens as the app opens them: contact us and maintenance by their links, the promo container, the
 *  order tracker's warranty signature; the screens that route through the app's NavigationRouter open the next one. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeScreensTest {

    private val backend = VehicleBackend()
    private fun start(vararg extra: org.koin.core.module.Module) = startKoin {
        androidContext(backend.app)
        modules(appModules + networkModules + extra.toList()) // appModules: the app's navigation routers, as MyApp joins them
    }

    /** The next screen the app started, once one was. */
    private fun next(): Intent {
        var intent: Intent? = null
        // Robolectric's nextStartedActivity removes the intent it returns. The also keeps that
        // intent so the wait can end on the first one, and a later call sees the next one.
        assertTrue(idleUntil { shadowOf(backend.app).nextStartedActivity?.also { intent = it } != null })
        return intent!!
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    /** The activity the manifest's filters give [link], built from it. */
    private fun open(link: String): Activity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        // resolveActivity returns null when no manifest filter matches the link, and the !! then
        // fails the test. The class it names is loaded by reflection.
        val name = backend.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
    }

    private fun tap(button: Button) {
        // Five seconds is well past that gap, so back-to-back taps in one test each count.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)) // the buttons take one tap a second
        button.performClick()
    }

    @Test
    fun contactUsLinkOpensTheFormThatRefusesAnEmptyNameThenSends() {
        // The first test uses an empty token and the next test uses null. With the empty token the
        // form is sent; with null it is not.
        CachePrefs.setSessionToken("")
        start(*ContactUsKoinModules.modules.toTypedArray())
        val screen = open("sellara://contactus")
        shadowOf(Looper.getMainLooper()).idle()
        fun field(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        field(R.id.etAddress, "Jl. Merdeka 1"); field(R.id.etEmail, "budi@example.com")
        field(R.id.etPhoneNumber, "0812345678"); field(R.id.etMessage, "Halo")
        // Idling two seconds of looper time runs any delayed work posted while typing before the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        tap(screen.findViewById(R.id.btnSubmit))
        // With the name left blank, the submit shows this toast instead of sending.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Name cannot be empty" })

        field(R.id.etName, "Budi")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        tap(screen.findViewById(R.id.btnSubmit))
        // Once the name is filled, the submit starts HomeActivity.
        assertEquals(HomeActivity::class.java.name, next().component!!.className) // sent: back home
    }

    @Test
    fun contactUsSignedOutSendsNothingAndKeepsItsButton() {
        CachePrefs.setSessionToken(null)
        start(*ContactUsKoinModules.modules.toTypedArray())
        val screen = open("sellara://contactus")
        listOf(R.id.etName, R.id.etAddress, R.id.etEmail, R.id.etPhoneNumber, R.id.etMessage).forEach { screen.findViewById<EditText>(it).setText("Budi") }
        tap(screen.findViewById(R.id.btnSubmit))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(screen.findViewById<Button>(R.id.btnSubmit).isShown) // the loading ends
        assertEquals(null, shadowOf(backend.app).nextStartedActivity) // nothing sent: the form stays
    }

    @Test
    fun maintenanceLinkShowsTheScreenWhoseButtonGoesBack() {
        start()
        val screen = open("sellara://maintenance")
        tap(screen.findViewById(R.id.btnBack))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun chatsBannerOpensItsPromoInTheContainer() {
        start()
        val banner = BannerModel.Data(title = "Diskon Servis", start_date = "2026-12-01", description = "<p>Potongan 20%</p>")
        // A bare Activity acts as the chat screen that calls FeedNavigator.
        val chat = Robolectric.buildActivity(Activity::class.java).setup().get()
        KoinJavaComponent.get(FeedNavigator::class.java).openBannerDetail(chat, banner) // the chat's banner card
        // The container is built from the intent the navigator started, so it carries that
        // banner's extras.
        val screen = Robolectric.buildActivity(HomeContainerActivity::class.java, next()).setup().get()
        assertEquals("Promo Detail", screen.titleBar.text.toString())
        val promo = screen.supportFragmentManager.findFragmentByTag(PromoDetailFragment.getTag())!!
        // The test waits until the fragment under PromoDetailFragment's tag has created its view.
        assertTrue(idleUntil { promo.view != null })
    }

    @Test
    fun signedWarrantyIsActivatedThenTheWarrantyScreenOpens() {
        backend.signIn()
        start(*SpkTrackerModule.modules.toTypedArray())
        // Both permissions are granted before the screen is built: the newer media-images one and
        // the older storage one.
        shadowOf(backend.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = Intent(backend.app, SpkSignatureActivity::class.java)
            .putExtra("data_vin", "MHMA1VIN000000001").putExtra("data_spk_id", "11")
        val screen = Robolectric.buildActivity(SpkSignatureActivity::class.java, intent).setup().get()
        val button = screen.findViewById<Button>(R.id.btn_activate_warranty)
        // A 400 by 200 all-black bitmap is set as the signature. After idling, the activate button
        // must be enabled, so the button depends on the pad holding a signature.
        screen.findViewById<SignaturePad>(R.id.signature_pad).signatureBitmap =
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLACK) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button.isEnabled)

        tap(button)
        val warranty = next()
        assertEquals(VehicleActivateWarranty::class.java.name, warranty.component!!.className)
        // The warranty screen receives the same VIN under its VIN_NUMBER_KEY extra.
        assertEquals("MHMA1VIN000000001", warranty.getStringExtra(VehicleActivateWarranty.VIN_NUMBER_KEY))
    }

    private fun openWarrantyPopUp(): Pair<WarrantyViewModel, androidx.fragment.app.FragmentActivity> {
        // This helper starts Koin itself, so a test that uses it must not call start as well.
        start(*(GetVehicleModules.modules + VehicleModules.modules).toTypedArray())
        // The test vehicle is owned before the list is fetched, so the reminder list has a car to
        // remind of.
        backend.ownTestVehicle()
        val reminders = KoinJavaComponent.get(WarrantyViewModel::class.java)
        reminders.getPopupWarrantyList()
        assertTrue(idleUntil { reminders.warrantyList.value != null })
        val home = Robolectric.buildActivity(androidx.fragment.app.FragmentActivity::class.java).setup().get()
        // single throws unless the list holds exactly one reminder, and each !! fails on null data
        // or a null entry. The tests then look for the dialog under the tag "dialog warranty".
        WarrantyDetailDialog.show(home.supportFragmentManager, reminders.warrantyList.value!!.data!!.single()!!)
        shadowOf(Looper.getMainLooper()).idle()
        return reminders to home
    }

    /** The home screen's warranty pop-up of a new car: "Aktifkan Garansi" opens that car's PDI screen. */
    @Test
    fun warrantyPopUpActivatesTheRemindedCar() {
        val (reminders, home) = openWarrantyPopUp()
        tap((home.supportFragmentManager.findFragmentByTag("dialog warranty") as WarrantyDialog).requireView().findViewById(R.id.btn_ya))
        // The PDI screen must receive the reminded car's VIN under the "vin" extra.
        val pdi = next()
        assertEquals(VehiclePdiPktActivity::class.java.name, pdi.component!!.className)
        assertEquals("MHMA1VIN000000001", pdi.getStringExtra("vin"))
    }

    /** Its "Nanti" skips the reminded car's reminder: the next reminder list no longer holds it. */
    @Test
    fun warrantyPopUpLaterSkipsTheRemindedCar() {
        val (reminders, home) = openWarrantyPopUp()
        tap((home.supportFragmentManager.findFragmentByTag("dialog warranty") as WarrantyDialog).requireView().findViewById(R.id.btn_no))
        // The test waits until the dialog is gone before asking for reminders again, so the new
        // list is fetched after the skip was handled.
        assertTrue(idleUntil { home.supportFragmentManager.findFragmentByTag("dialog warranty") == null })
        reminders.getPopupWarrantyList()
        // The list that held exactly one reminder must now be empty.
        assertTrue(idleUntil { reminders.warrantyList.value!!.data!!.isEmpty() })
    }
}
