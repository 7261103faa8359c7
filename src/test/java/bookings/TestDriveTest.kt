/*
 * Submits test-drive bookings through ProfileTestDriveViewModel against a stub server. Each test
 * registers a user over raw HTTP and builds the Koin graph with that token. It then calls the
 * suspend submit with runBlocking, runs one pass of the main looper, and asserts on the view
 * model's LiveData. viewModel starts Koin, so it may be called only once per test, and stopApp
 * tears the graph and server down afterwards.
 */
package bookings

import android.app.Application
import android.os.Looper
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDrivePost
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.GetVehicleModules
import unnamed.ProfileTestDriveViewModel
import unnamed.ResultEvent
import unnamed.TestDriveModuleSet
import org.koin.android.ext.koin.androidContext
import unnamed.koinModules
import org.koin.core.context.startKoin
import shared.stopApp
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** Booking a test drive through the test-drive view model: the server keeps it and the in-progress list shows it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TestDriveTest {
    /**
     * A new server per test instance, because JUnit constructs the class once for each test.
     */
    private val server = StubServer.start()

    @After
    fun stop() = stopApp(server)

    /**
     * The order matters: the base-URL setting first, then Koin, then the cache, then the token,
     * then the view model is resolved from the started graph.
     */
    private fun viewModel(token: String?): ProfileTestDriveViewModel {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        startKoin { androidContext(app); modules(koinModules + GetVehicleModules.modules + TestDriveModuleSet.modules) }
        CacheStore.init(app)
        CachePrefs.instance.setSessionToken(token)
        return GlobalContext.get().get()
    }

    /**
     * The date is formatted dd-MM-yyyy; the other fields are fixed for every booking.
     */
    private fun post(date: LocalDate, time: String) = TestDrivePost("Jl. Mawar No. 1 Bandung", "rina@example.com", "Rina", "0812",
        "1", "1", date.format(DateTimeFormatter.ofPattern("dd-MM-yyyy")), time)

    /**
     * Registers over a bare HttpURLConnection with no token header. Only inputStream is read, so
     * an error status throws instead of being parsed.
     */
    private fun register(): String = java.net.URL(server.baseUrl + "user/register").openConnection().let { c ->
        c as java.net.HttpURLConnection
        c.requestMethod = "POST"; c.doOutput = true; c.setRequestProperty("Content-Type", "application/json")
        c.outputStream.use { it.write("""{"email":"rina@example.com","password":"secret1"}""".toByteArray()) }
        com.google.gson.JsonParser.parseString(c.inputStream.bufferedReader().readText()).asJsonObject
            .getAsJsonObject("data").get("token").asString
    }

    @Test
    fun submittedTestDriveIsListed() {
        val vm = viewModel(register())
        val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
        runBlocking { vm.onSubmit(post(monday, "10:00")) }
        // A single idle pass runs whatever the submit posted to the main thread before navigation
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        // A successful submission sets navigation to NavState.Empty.
        assertEquals(ProfileTestDriveViewModel.NavState.Empty, vm.navigation.value)

        runBlocking { vm.getListServiceBooking(1) /* the "In Progress" tab */ }
        shadowOf(Looper.getMainLooper()).idle()
        // The list holds exactly one test drive, and it has status "new".
        assertEquals(listOf("new"), vm.testDrives.value!!.map { it.status })
        assertEquals(false, vm.emptyState.value)
    }

    @Test
    fun closedHourShowsServerMessage() {
        val vm = viewModel(register())
        val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
        // The stub refuses 20:00, and the view model surfaces the server's message as a
        // ResultEvent.Error without navigating.
        runBlocking { vm.onSubmit(post(monday, "20:00")) }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("Dealer tidak melayani pada jam tersebut", (vm.errorEventData.value as ResultEvent.Error).message)
        assertTrue(vm.navigation.value == null)
    }
}
