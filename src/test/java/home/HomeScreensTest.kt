@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // SpkTrackerModule is internal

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
import id.co.sellara.mitsubishimotors.features.home.HomeContainerActivity
import id.co.sellara.mitsubishimotors.features.spktracker.view.SpkSignatureActivity
import java.lang.reflect.Proxy
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import shared.idleUntil
import unnamed.CachePrefs
import unnamed.ContactUsKoinModules
import unnamed.NavigationRouter
import unnamed.PromoDetailFragment
import unnamed.SpkTrackerModule
import unnamed.networkModules
import vehicles.VehicleBackend

/** The home part's screens as the app opens them: contact us and maintenance by their links, the promo container, the
 *  order tracker's warranty signature. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HomeScreensTest {

    private val backend = VehicleBackend()
    private val routes = mutableListOf<Pair<String, List<Any?>>>()
    private val router = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(NavigationRouter::class.java)) { _, m, args ->
        routes += m.name to args.orEmpty().drop(1); null
    } as NavigationRouter

    private fun start(vararg extra: org.koin.core.module.Module) = startKoin {
        androidContext(backend.app)
        modules(networkModules + extra.toList() + module { single { router } })
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    /** The activity the manifest's filters give [link], built from it. */
    private fun open(link: String): Activity {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
        val name = backend.app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildActivity(Class.forName(name) as Class<Activity>, intent).setup().get()
    }

    private fun tap(button: Button) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5)) // the buttons take one tap a second
        button.performClick()
    }

    @Test
    fun contactUsLinkOpensTheFormThatRefusesAnEmptyNameThenSends() {
        CachePrefs.setSessionToken("")
        start(*ContactUsKoinModules.modules.toTypedArray())
        val screen = open("sellara://contactus")
        shadowOf(Looper.getMainLooper()).idle()
        fun field(id: Int, text: String) = screen.findViewById<EditText>(id).setText(text)
        field(R.id.etAddress, "Jl. Merdeka 1"); field(R.id.etEmail, "budi@example.com")
        field(R.id.etPhoneNumber, "0812345678"); field(R.id.etMessage, "Halo")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        tap(screen.findViewById(R.id.btnSubmit))
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "Name cannot be empty" })

        field(R.id.etName, "Budi")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        tap(screen.findViewById(R.id.btnSubmit))
        assertTrue(idleUntil { routes.map { it.first } == listOf("navigate") })
    }

    @Test
    fun maintenanceLinkShowsTheScreenWhoseButtonGoesBack() {
        start()
        val screen = open("sellara://maintenance")
        tap(screen.findViewById(R.id.btnBack))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun bannerContainerShowsThePromoOfItsBanner() {
        start()
        val banner = BannerModel.Data(title = "Diskon Servis", start_date = "2026-12-01", description = "<p>Potongan 20%</p>")
        val intent = Intent(backend.app, HomeContainerActivity::class.java).putExtra("navigateToPromo", true).putExtra("data", banner)
        val screen = Robolectric.buildActivity(HomeContainerActivity::class.java, intent).setup().get()
        assertEquals("Promo Detail", screen.titleBar.text.toString())
        val promo = screen.supportFragmentManager.findFragmentByTag(PromoDetailFragment.getTag())!!
        assertTrue(idleUntil { promo.view != null })
    }

    @Test
    fun signedWarrantyIsActivatedThenTheWarrantyScreenOpens() {
        backend.signIn()
        start(*SpkTrackerModule.modules.toTypedArray())
        shadowOf(backend.app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val intent = Intent(backend.app, SpkSignatureActivity::class.java)
            .putExtra("data_vin", "MHMA1VIN000000001").putExtra("data_spk_id", "11")
        val screen = Robolectric.buildActivity(SpkSignatureActivity::class.java, intent).setup().get()
        val button = screen.findViewById<Button>(R.id.btn_activate_warranty)
        screen.findViewById<SignaturePad>(R.id.signature_pad).signatureBitmap =
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(android.graphics.Color.BLACK) }
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(button.isEnabled)

        tap(button)
        assertTrue(idleUntil { routes.isNotEmpty() })
        assertEquals("navigate" to listOf("MHMA1VIN000000001"), routes.single())
    }
}
