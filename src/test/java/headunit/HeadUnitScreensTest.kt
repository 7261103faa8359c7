/*
 * Tests the head-unit screens without CarScreens. The first test starts WebLink and a local head
 * unit itself, so the projection set's date picker stays open and returns today's date. The second
 * sees the picker finish when there is no projection. The third drives the car menu's view model
 * with a Retrofit source on a local address and checks that it reports NotLoggedIn, then
 * NoVehicle.
 */
package headunit

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.widget.Button
import com.solrelio.weblink.sdk.WEBLINK
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.weblink.activity.DatePickerActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import id.co.sellara.mitsubishimotors.features.getvehicle.GetVehicleDataSource
import retrofit2.Retrofit
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.ConnectivityChecker
import unnamed.GetVehicleRepository
import unnamed.KenwoodViewModel
import java.net.ServerSocket
import java.text.SimpleDateFormat
import java.util.Date
import shared.idleUntil

/** The head-unit screens: the off-screen date picker during projection, and the car menu's checks. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HeadUnitScreensTest {

    @Test
    fun datePickerReturnsTodayWhileHeadUnitProjects() {
        // ServerSocket(0) asks the OS for a free port and closes it at once, so the SDK can bind
        // it. The port reaches WEBLINK through LISTEN_PORT_PROPERTY, which is set before start.
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(WEBLINK.LISTEN_PORT_PROPERTY, port.toString())
        val weblink = WEBLINK.getInstance()
        val headUnit = HeadUnit(HeadUnit.defaultIdentity())
        weblink.init(RuntimeEnvironment.getApplication(), 3)
        weblink.start()
        try {
            // connect is retried until the listener is up. Projection must then be active before
            // the screen is built, or the picker would finish at once.
            assertTrue(idleUntil { runCatching { headUnit.connect("127.0.0.1", port) }.isSuccess })
            assertTrue(idleUntil { weblink.isProjectionActive })

            val activity = Robolectric.buildActivity(DatePickerActivity::class.java).setup().get()
            assertFalse(activity.isFinishing)
            // Moves the clock 2 s ahead of elapsed time, as CarScreens.tap does, so the click
            // throttle lets the tap through.
            SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 2000)
            activity.findViewById<Button>(R.id.submitDate).performClick()

            assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
            // No date is chosen, yet the result must carry today's date in dd-MM-yyyy under
            // date_book.
            assertEquals(
                SimpleDateFormat("dd-MM-yyyy").format(Date()),
                shadowOf(activity).resultIntent.getStringExtra("date_book")
            )
        } finally {
            // Stopped in finally, so a failed assertion does not leave the listener or the port
            // property behind for the next test.
            weblink.stop()
            headUnit.close()
            System.clearProperty(WEBLINK.LISTEN_PORT_PROPERTY)
        }
    }

    @Test
    fun offscreenScreenClosesWithoutProjection() {
        // No WebLink session is running here, because the first test stops its own, so the screen
        // finishes during setup.
        val activity = Robolectric.buildActivity(DatePickerActivity::class.java).setup().get()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun carMenuAsksForLoginThenForProfileBeforeAnyVehicleLookup() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        // Initialised by hand, because this test has no CarScreens to do it.
        CacheStore.init(app)
        val dataSource = Retrofit.Builder().baseUrl("http://127.0.0.1:1/").build().create(GetVehicleDataSource::class.java)
        val viewModel = KenwoodViewModel(GetVehicleRepository(dataSource, ConnectivityChecker(app)))

        // Without the logged-in flag, the state must become NotLoggedIn.
        viewModel.fetchVehicle("booking", true)
        assertEquals(KenwoodViewModel.ViewState.NotLoggedIn, viewModel.state.value)

        CachePrefs.setLoggedIn(true)
        // With the flag set and no profile cached, the expected state is NoVehicle.
        viewModel.fetchVehicle("booking", true)
        assertEquals(KenwoodViewModel.ViewState.NoVehicle, viewModel.state.value)
    }
}
