/*
 * Checks the dealer screen against a stub server under several launch intents: deep links with and
 * without type=detail, extras from the test-drive form, and extras asking for a dealer to be
 * handed back. The init block does all setup for each instance. It sets the stub URL, the cache
 * and Koin with network and dealer modules. It grants location and phone permissions and gives
 * both location providers one fixed last known position, so the listed distances come from a
 * single point. Tests open the activity through open(), wait with idleUntil for adapter counts,
 * and tap rows through tapRow(), which lays the list out and waits out the click throttle.
 */
package bookings

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shared.idleUntil
import shared.stopApp
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.DealerModules
import unnamed.networkModules
import java.time.Duration

/** Dealer finder: the dealer screen lists the backend's dealers near the phone, opens one, and hands a chosen dealer back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class DealerFinderTest {
    /**
     * JUnit 4 builds a fresh instance per test method, so each test has its own stub server and
     * its own init run.
     */
    private val server = StubServer.start()
    private val app: Application = RuntimeEnvironment.getApplication()

    init {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        CacheStore.init(app)
        startKoin { androidContext(app); modules(networkModules + DealerModules.modules) }
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CALL_PHONE)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // The fixed point that distances are measured from; the fix carries the current clock
        // time.
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.82; time = System.currentTimeMillis() }
        // Both GPS and network providers are enabled with the same fix, so whichever provider the
        // screen reads, it gets the same location.
        listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER).forEach {
            shadowOf(lm).setProviderEnabled(it, true); shadowOf(lm).setLastKnownLocation(it, here)
        }
    }

    @After
    fun stop() = stopApp(server)

    /**
     * setClass keeps the given intent's action, data and extras and only points it at
     * DealerActivity.
     */
    private fun open(intent: Intent) = Robolectric.buildActivity(DealerActivity::class.java,
        intent.setClass(app, DealerActivity::class.java)).setup().get()

    /**
     * Lays the list out 1000x4000 so rows have view holders, moves the clock 2 s past the click
     * throttle, clicks, then runs whatever the click posted.
     */
    private fun tapRow(list: RecyclerView, position: Int) {
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the click throttle
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun findsDealersAndOpensOne() {
        val screen = open(Intent(Intent.ACTION_VIEW, Uri.parse("sellara://dealer")))
        val list = screen.findViewById<RecyclerView>(R.id.dealerList)
        // The stub's full dealer list has six entries; row 0 is expected to be the nearest.
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) == 6 })
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        val nearest = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.dealerNameTextView)
        assertEquals("Sudirman", nearest.text.toString())
        // about 3.4 km from the phone (the backend answers metres)
        assertEquals("3.42 km", list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<TextView>(R.id.dealerDistanceTextView).text.toString())

        // The detail shows inside the same activity, so its views are looked up on screen.
        tapRow(list, 0)
        // A lambda, so the view is looked up again on each poll; it stays null until the detail is
        // shown.
        val nickname = { screen.findViewById<TextView>(R.id.dealer_nickname) }
        assertTrue(idleUntil { nickname()?.text?.toString() == "Sudirman" })
        assertEquals("021-5550001", screen.findViewById<TextView>(R.id.dealer_phone).text.toString())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.dealer_btn_sb).visibility)
    }

    /** A detail link without a dealer id opens the dealer list instead of closing the app. */
    @Test
    fun detailLinkWithoutIdShowsTheList() {
        val screen = open(Intent(Intent.ACTION_VIEW, Uri.parse("sellara://dealer?type=detail")))
        val list = screen.findViewById<RecyclerView>(R.id.dealerList)
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) == 6 })
    }

    /** From the test drive form: the car's test-drive dealers (its dealer_test_drive ids), as the form asks for them. */
    @Test
    fun testDriveCarListsItsDealers() {
        // carType carries four ids, and the list must show exactly those four dealers.
        val screen = open(Intent().putExtra("result", true).putExtra("from", "test_drive").putExtra("carType", "1,2,4,6").putExtra("carId", 1))
        val list = screen.findViewById<RecyclerView>(R.id.dealerList)
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) == 4 })
    }

    /** The filter sheet's choice (a facility and the Ramadhan "posko mudik" type) narrows the dealer list. */
    @Test
    fun filterNarrowsTheList() {
        val screen = open(Intent(Intent.ACTION_VIEW, Uri.parse("sellara://dealer")))
        val list = screen.findViewById<RecyclerView>(R.id.dealerList)
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) == 6 })
        // The filter sheet is shown directly on the dealer screen's fragment manager under the tag
        // "filter", so the test can find it again.
        unnamed.DialogFilterFragment().show(screen.supportFragmentManager, "filter")
        // The lookup is a lambda because the fragment's view exists only after the show
        // transaction runs on the looper.
        val types = { screen.supportFragmentManager.findFragmentByTag("filter")!!.requireView().findViewById<RecyclerView>(R.id.recyclerDealerType) }
        // The stub offers three dealer types.
        assertTrue(idleUntil { types().adapter?.itemCount == 3 })
        val sheet = screen.supportFragmentManager.findFragmentByTag("filter")!!.requireView()
        // The facility checkbox is ticked directly; tapping row 1 then picks the second dealer
        // type.
        sheet.findViewById<android.widget.CheckBox>(R.id.checkBoxS3).isChecked = true
        tapRow(types(), 1) // "Posko mudik"
        sheet.findViewById<View>(R.id.filter_apply).performClick()
        // Applying both choices narrows six dealers to two.
        assertTrue(idleUntil { list.adapter?.itemCount == 2 })
    }

    @Test
    fun chosenDealerIsHandedBackOnlyOnceConfirmedWhenItTakesNoRealTimeBooking() {
        // Dealer 3 takes no real-time bookings: choosing it asks first, and nothing is handed back yet.
        val asked = open(Intent().putExtra("detail", true).putExtra("id", 3).putExtra("needresult", true))
        // Waits for dealer 3's detail, named Cawang, to load.
        assertTrue(idleUntil { asked.findViewById<TextView>(R.id.dealer_nickname)?.text?.toString() == "Cawang" })
        // The test-drive button is hidden for this dealer.
        assertEquals(View.GONE, asked.findViewById<View>(R.id.dealer_btn_td).visibility)
        // The clock is moved past the click throttle before the select button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        asked.findViewById<View>(R.id.dealer_btn_select).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Instead of finishing, the screen shows a dialog tagged "confirm".
        assertNotNull(asked.supportFragmentManager.findFragmentByTag("confirm"))
        assertFalse(asked.isFinishing)

        // From a plain service booking ("SB") the same dealer is handed back at once.
        val chosen = open(Intent().putExtra("detail", true).putExtra("id", 3).putExtra("needresult", true)
            .putExtra("fromTypeSelected", "SB"))
        assertTrue(idleUntil { chosen.findViewById<TextView>(R.id.dealer_nickname)?.text?.toString() == "Cawang" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        chosen.findViewById<View>(R.id.dealer_btn_select).performClick()
        // No looper idle is needed here: the screen finishes within the click itself.
        assertTrue(chosen.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(chosen).resultCode)
        // The dealer id goes back as the string "3", although it was passed in as the Int 3.
        assertEquals("3", shadowOf(chosen).resultIntent.getStringExtra("dealer_id"))
        // The default is true, so reading false proves the extra was set to false.
        assertEquals(false, shadowOf(chosen).resultIntent.getBooleanExtra("rsb_dealer_status", true))
    }
}
