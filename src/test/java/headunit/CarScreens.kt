package headunit

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.os.SystemClock
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solrelio.weblink.sdk.WEBLINK
import id.co.sellara.mitsubishimotors.R
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.Module
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shared.settle
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.Sha256Hasher
import unnamed.koinModules
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.net.HttpURLConnection
import java.net.ServerSocket
import java.net.URL
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/** The stub backend, the app's Koin modules and a signed-in (or not) user, for the car-screen tests. */
class CarScreens(modules: List<Module>) {
    val server: StubServer = StubServer.start().also { System.setProperty(ApiConfig.SETTING, it.baseUrl) }
    val app: Application = RuntimeEnvironment.getApplication().also { CacheStore.init(it) }

    init {
        CachePrefs.setLoggedIn(false)
        startKoin { androidContext(app); modules(koinModules + modules) }
    }

    private var headUnit: HeadUnit? = null

    /** A head unit connected over localhost, so the WebLink screens stay open while it projects. */
    fun startProjection() {
        val port = ServerSocket(0).use { it.localPort }
        System.setProperty(WEBLINK.LISTEN_PORT_PROPERTY, port.toString())
        val hu = HeadUnit(HeadUnit.defaultIdentity()).also { headUnit = it }
        WEBLINK.getInstance().init(app, 3)
        WEBLINK.getInstance().start()
        waitFor { runCatching { hu.connect("127.0.0.1", port) }.isSuccess }
        waitFor { WEBLINK.getInstance().isProjectionActive }
    }

    /** The car's USB accessory attached, so the USB-accessory screens stay open. */
    fun plugAccessory() = shadowOf(app.getSystemService(Context.USB_SERVICE) as UsbManager)
        .setAttachedUsbAccessory(UsbAccessory("com.jvckenwood", "mmlink", "mmlink", "1.0", null, "0001"))

    /** An account whose password the server keeps as the app sends it (hashed). */
    fun account(email: String, password: String) =
        server.accounts.create(email, null, "Rina", Sha256Hasher.hash(password))

    var token: String? = null

    /** A signed-in user: registered on the server, its session kept as the app keeps it. */
    fun signIn() {
        token = call("POST", "user/register", """{"email":"rina@example.com","password":"secret1"}""")
            .getAsJsonObject("data").get("token").asString
        CachePrefs.instance.setSessionToken(token)
        CachePrefs.setLoggedIn(true)
    }

    /** A call on the server as the signed-in user. */
    fun call(method: String, path: String, body: String? = null): JsonObject {
        val c = URL(server.baseUrl + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        token?.let { c.setRequestProperty("token", it) }
        body?.let { b -> c.doOutput = true; c.setRequestProperty("Content-Type", "application/json"); c.outputStream.use { it.write(b.toByteArray()) } }
        return JsonParser.parseString((if (c.responseCode < 400) c.inputStream else c.errorStream).bufferedReader().readText()).asJsonObject
    }

    /** A tap the click throttle lets through. */
    fun tap(activity: Activity, id: Int) {
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 2000)
        activity.findViewById<View>(id).performClick()
    }

    /**
     * Books a service on a car screen set's booking [form]: the user's new car (D 1234 AB), the first type on the [types]
     * list, dealer 1 (Sudirman, picked from [dealerField]), next Monday at 10:00, sent with [submit]. Returns the date.
     */
    fun <F : Activity, L : Activity> bookService(form: Class<F>, types: Class<L>, dealerField: Int, submit: Int): LocalDate {
        call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""")
        val screen = Robolectric.buildActivity(form).setup().get()
        waitFor { screen.findViewById<TextView>(R.id.selectVehicle).text.isNotEmpty() }

        // The service type is picked on its own list screen.
        tap(screen, R.id.selectServiceType)
        val typePick = shadowOf(screen).nextStartedActivityForResult
        val typeList = Robolectric.buildActivity(types, typePick.intent).setup().get()
        val rows = typeList.findViewById<RecyclerView>(R.id.recycleView)
        waitFor { (rows.adapter?.itemCount ?: 0) > 0 }
        rows.measure(0, 0); rows.layout(0, 0, 1000, 2000)
        rows.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle() // the form's own service types too: the type's result reads them
        shadowOf(screen).receiveResult(typePick.intent, Activity.RESULT_OK, shadowOf(typeList).resultIntent)

        screen.findViewById<TextView>(dealerField).performClick()
        val dealerPick = shadowOf(screen).nextStartedActivityForResult
        shadowOf(screen).receiveResult(dealerPick.intent, Activity.RESULT_OK,
            Intent().putExtra("dealer_id", "1").putExtra("dealer_name", "Sudirman"))
        val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY))
        screen.findViewById<TextView>(R.id.selectDate).text = monday.format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))
        screen.findViewById<TextView>(R.id.selectTime).text = "10:00"
        screen.findViewById<TextView>(submit).performClick()
        waitFor { screen.isFinishing }
        return monday
    }

    /** Runs the main looper until [done] holds (the calls answer on OkHttp's threads). */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    fun stop() {
        headUnit?.let { WEBLINK.getInstance().stop(); it.close(); System.clearProperty(WEBLINK.LISTEN_PORT_PROPERTY) }
        stopKoin()
        server.stop()
        System.clearProperty(ApiConfig.SETTING)
        CachePrefs.setLoggedIn(false)
    }
}
