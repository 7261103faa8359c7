/*
 * Fills the test drive booking form as a user would, with TestDriveAddFragment hosted in a bare
 * activity, and then checks what the stub server holds. Before the form opens, each test starts a
 * fresh StubServer, points ApiConfig at it, starts Koin with the vehicle and booking modules, and
 * stores a newly registered user's token as the session. testDriveForm fills every field for
 * dealer 1. The tests then vary the name or the seeded cars and check the view model's navigation,
 * the field error or the server's list.
 */
package bookings

import android.app.Application
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import id.co.sellara.mitsubishimotors.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import shared.idleUntil
import shared.stopApp
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.GetVehicleModules
import unnamed.HistoryModules
import unnamed.NavigationTabs
import unnamed.ProfileTestDriveViewModel
import unnamed.TestDriveAddFragment
import unnamed.TestDriveModuleSet
import unnamed.koinModules
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** The test drive form as the user fills it, sent to the backend. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BookingFormsTest {
    private val server = StubServer.start()
    private lateinit var token: String
    /**
     * TemporalAdjusters.next gives the first Monday strictly after today, so the booking is one to
     * seven days ahead and never today.
     */
    private val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))

    /**
     * The token is sent only once it is set, so the register call during setup goes without one.
     */
    private fun call(method: String, path: String, body: String? = null): JsonObject =
        server.call(method, path, body, if (::token.isInitialized) token else null)

    @Before
    fun start() {
        // Set before Koin starts, so the modules started next can read the stub server's address.
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // Reads the Kotlin object VehicleModules through its static INSTANCE field by reflection
        // and casts it to NavigationTabs to take its module list.
        val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
        startKoin { androidContext(app); modules(koinModules + GetVehicleModules.modules + vehicleModules + HistoryModules.modules + TestDriveModuleSet.modules) }
        token = call("POST", "user/register", """{"email":"rina@example.com","password":"secret1"}""").getAsJsonObject("data").get("token").asString
        CacheStore.init(app)
        CachePrefs.instance.setSessionToken(token)
    }

    @After
    fun stop() = stopApp(server)

    private fun host(fragment: Fragment): AppCompatActivity {
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // commitNow attaches the fragment at once, so its views can be looked up on the returned
        // activity.
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return host
    }

    private fun tap(view: View) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // past the click throttle
        view.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The bundle carries the dealer as a JSON string and carId "1". With cars, the wait is for the
     * spinner to hold at least one car; without them, it is only for the view model's car list to
     * be set.
     */
    private fun testDriveForm(name: String, cars: Boolean = true): Pair<AppCompatActivity, TestDriveAddFragment> {
        val form = TestDriveAddFragment.newInstance(bundleOf("dealer" to """{"dealer_id":1,"nickname":"Sudirman","rsb_dealer_status":true}""",
            "carId" to "1")) as TestDriveAddFragment
        val screen = host(form)
        if (cars) assertTrue(idleUntil { (screen.findViewById<Spinner>(R.id.spinnerSelectVehicle).adapter?.count ?: 0) > 0 })
        else assertTrue(idleUntil { form.viewModel.carList.value != null })
        assertEquals("Sudirman", screen.findViewById<TextView>(R.id.dealerSelected).text.toString())
        // Date and time are written straight into the text views, bypassing any picker, with the
        // date in the dd-MM-yyyy form.
        screen.findViewById<TextView>(R.id.selectDate).text = monday.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        screen.findViewById<TextView>(R.id.selectTime).text = "10:00"
        screen.findViewById<EditText>(R.id.edtName).setText(name)
        screen.findViewById<EditText>(R.id.edtAddress).setText("Jl. Mawar No. 1 Bandung")
        screen.findViewById<EditText>(R.id.edtPhone).setText("0812")
        screen.findViewById<EditText>(R.id.edtemail).setText("rina@example.com")
        return screen to form
    }

    @Test
    fun testDriveFormBooksAtTheGivenDealer() {
        val (screen, form) = testDriveForm("Rina")
        tap(screen.findViewById(R.id.btnSubmit))
        assertTrue(idleUntil { form.viewModel.navigation.value != null })
        assertEquals(ProfileTestDriveViewModel.NavState.Empty, form.viewModel.navigation.value)
        val booked = call("GET", "testdrive?limit=10&offset=0&status=1").getAsJsonArray("data")
        assertEquals(1, booked.size())
        // The server reports the dealer id as the string "1", matching dealer_id 1 in the form's
        // bundle.
        assertEquals("1", booked[0].asJsonObject.get("dealer_id").asString)
    }

    /** With no cars at the backend, a filled form is still sent with no car; the server's refusal is shown. */
    @Test
    fun testDriveWithNoCarsShowsTheServersRefusal() {
        server.seed.add("cars", JsonArray())
        val (screen, _) = testDriveForm("Rina", cars = false)
        tap(screen.findViewById(R.id.btnSubmit))
        val message = { ShadowDialog.getLatestDialog()?.findViewById<TextView>(android.R.id.message)?.text?.toString() }
        assertTrue(idleUntil { message() == "Mobil wajib dipilih" })
        // The refusal left nothing booked on the server.
        assertEquals(0, call("GET", "testdrive?limit=10&offset=0&status=1").getAsJsonArray("data").size())
    }

    @Test
    fun testDriveNameShorterThanThreeIsRefused() {
        val (screen, form) = testDriveForm("Ri")
        tap(screen.findViewById(R.id.btnSubmit))
        // "Ri" has two characters, one short of three, so the name field must show the error and
        // navigation must stay null.
        assertEquals(screen.getString(R.string.name_min_3_characters), screen.findViewById<EditText>(R.id.edtName).error.toString())
        assertNull(form.viewModel.navigation.value)
    }
}
