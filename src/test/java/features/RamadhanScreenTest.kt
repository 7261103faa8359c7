/*
 * Opens RamadhanContainerActivity through its deep link against a bare StubServer, with the
 * phone's location faked, and checks the prayer-times list. The init block points the API setting
 * at the stub, prepares CacheStore and then starts Koin with the network and Ramadhan modules, in
 * that order. stopApp tears it all down after each test. openAtTheLastKnownPlace grants location
 * permissions and gives both providers the same last location before the activity is built.
 */
package features

import android.Manifest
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
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.ramadhan.RamadhanContainerActivity
import org.junit.After
import org.junit.Assert.assertEquals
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
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.RamadhanModules
import unnamed.networkModules
import shared.click
import shared.idleUntil
import shared.stopApp

/** Ramadhan corner: the screen opened by its deep link asks the backend for the prayer times where the phone is. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RamadhanScreenTest {
    private val server = StubServer.start()
    private val app: Application = RuntimeEnvironment.getApplication()

    init {
        // The property is set before startKoin, so the URL is already in place when the network
        // definitions are resolved.
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        CacheStore.init(app)
        startKoin { androidContext(app); modules(networkModules + RamadhanModules.modules) }
    }

    @After
    fun stop() = stopApp(server)

    private fun openAtTheLastKnownPlace(): RamadhanContainerActivity {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val here = Location(LocationManager.GPS_PROVIDER).apply { latitude = -6.2; longitude = 106.85; time = System.currentTimeMillis() }
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        // GPS and network both report the same location, -6.2 and 106.85, so the screen finds it
        // whichever provider it reads.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here)
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here)

        return Robolectric.buildActivity(RamadhanContainerActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("sellara://ramadhan"))).setup().get()
    }

    @Test
    fun showsPrayerTimesForTheLastKnownPlace() {
        val screen = openAtTheLastKnownPlace()
        val list = screen.findViewById<RecyclerView>(R.id.rv_jadwal)
        // idleUntil returns whether the condition came true, so a list that never reaches six rows
        // fails here rather than at the view lookup.
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) == 6 })
        // The RecyclerView binds no rows until it is measured and laid out. Without this,
        // findViewHolderForAdapterPosition returns null and the !! throws.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        val second = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals("Subuh", second.findViewById<TextView>(R.id.name).text.toString())
        assertEquals("04:35", second.findViewById<TextView>(R.id.time).text.toString())
    }

    /** A picked date: the old times go and the spinner shows until that date's times arrive. */
    @Test
    fun pickedDateWaitsForItsOwnTimes() {
        val screen = openAtTheLastKnownPlace()
        val list = screen.findViewById<RecyclerView>(R.id.rv_jadwal)
        assertTrue(idleUntil { (list.adapter?.itemCount ?: 0) == 6 })
        click(screen.findViewById(R.id.currentDate))
        // Idling runs the click's fragment transaction, so the date picker can be found by its
        // date tag.
        shadowOf(Looper.getMainLooper()).idle()
        (screen.supportFragmentManager.findFragmentByTag("date") as DatePickerDialog).requireView()
            .findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
        // Right after OK, before any idling, the loading view shows and the list is empty. Waiting
        // then brings back six rows.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.location_loading).visibility)
        assertEquals(0, list.adapter!!.itemCount)
        assertTrue(idleUntil { list.adapter!!.itemCount == 6 })
    }
}
