/*
 * Opens the QR, sales, test-drive and service-booking screens with the intents or deep links the
 * app uses, all against a stub server. Each test calls signIn with the Koin modules its screen
 * needs: it points ApiConfig at the stub, registers a user, caches the token and only then starts
 * Koin. scanCode imitates a camera read by fetching the scan fragment's barcode view and calling
 * its stored callback through reflection. The main looper is paused, so tests advance it with
 * idleUntil, idle or pastClickThrottle, and read started activities and results from Robolectric
 * shadows. Several tests load VehicleModules by class name and cast its INSTANCE to NavigationTabs
 * to get its modules.
 */
package bookings

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.BarcodeView
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.qrcode.QRCodeDirectScanActivity
import id.co.sellara.mitsubishimotors.features.qrcode.QRcodeActivity
import id.co.sellara.mitsubishimotors.features.sales.SalesContainerActivity
import id.co.sellara.mitsubishimotors.features.sales.model.SalesSubmitResultModel
import id.co.sellara.mitsubishimotors.features.servicebooking.ServiceBokingContainerActivity
import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveActivity
import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveContainerActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.module.Module
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowToast
import shared.idleUntil
import shared.stopApp
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.SalesModules
import unnamed.CachePrefs
import unnamed.CacheStore
import unnamed.GetProfileModules
import unnamed.GetVehicleModules
import unnamed.HistoryModules
import unnamed.NavigationTabs
import unnamed.SalesResultFragment
import unnamed.ScanFragment
import unnamed.ServiceBookingAddFragment
import unnamed.TestDriveAddFragment
import unnamed.TestDriveModuleSet
import unnamed.WebFragment
import unnamed.allModules
import unnamed.koinModules
import java.time.DayOfWeek
import java.time.Duration
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.temporal.TemporalAdjusters

/**
 * The QR screens (scan, my code), the sales consultant choice a scanned event leads to, the test drive list and the
 * service booking detail with its QR rating, each opened as the app opens it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
@LooperMode(LooperMode.Mode.PAUSED)
class QrSalesTestDriveScreensTest {
    private val server = StubServer.start()
    private lateinit var token: String
    /**
     * A getter, so each use reads the current test application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The next Monday strictly after today, formatted dd-MM-yyyy, and computed once per test
     * instance; it is used as a booking date.
     */
    private val monday = LocalDate.now().with(TemporalAdjusters.next(DayOfWeek.MONDAY)).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"))

    /**
     * Sends the token once signIn has set it and null before that, so the register call itself
     * goes out without one.
     */
    private fun call(method: String, path: String, body: String? = null): JsonObject =
        server.call(method, path, body, if (::token.isInitialized) token else null)

    private fun signIn(extra: List<Module>) {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        token = call("POST", "user/register", """{"email":"rina@example.com","password":"secret1"}""")
            .getAsJsonObject("data").get("token").asString
        CacheStore.init(app)
        CachePrefs.instance.setSessionToken(token)
        // Koin starts last, after the URL is set and the token is cached, with the base modules
        // plus the ones the test passes in.
        startKoin { androidContext(app); modules(koinModules + extra) }
    }

    /**
     * A VIEW intent carrying the deep link, pointed at the given class with setClass so
     * Robolectric builds that exact activity.
     */
    private fun <A : Activity> open(type: Class<A>, link: String): A =
        Robolectric.buildActivity(type, Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, type)).setup().get()

    /**
     * Moves the paused main looper's clock 2 s ahead so the next button click is not swallowed by
     * the click throttle.
     */
    private fun pastClickThrottle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    @After
    fun stop() = stopApp(server)

    @Test
    fun scannedEventCodeOpensTheSalesChoice() {
        signIn(allModules + GetProfileModules.modules)
        // Camera permission is granted before the scan activity is built.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val activity = Robolectric.buildActivity(QRCodeDirectScanActivity::class.java).setup().get()
        scanCode(activity, "EVT-PAMERAN-2025")

        assertTrue(idleUntil { activity.isFinishing })
        // nextStartedActivity removes the first started intent from the queue, so the later
        // assertNull checks that no second one was started.
        val link = Uri.parse(shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("sales", link.host)
        assertEquals("1", link.getQueryParameter("qrCodeId"))
        // listSales carries the consultant list for the event, which must include Gita.
        assertTrue(link.getQueryParameter("listSales")!!.contains("Gita"))
        // opened once only
        assertNull(shadowOf(activity).nextStartedActivity)
    }

    /** The camera reads [code]: the scan screen's own decode callback gets it. */
    private fun scanCode(activity: QRCodeDirectScanActivity, code: String) {
        // The scan fragment is looked up by its own tag; the bang operator fails the test if the
        // screen did not add it.
        val scan = activity.supportFragmentManager.findFragmentByTag(ScanFragment.tag)!!
        // The fragment's root view holds a DecoratedBarcodeView as its first child, and
        // barcodeView is the decoder view inside it.
        val camera = ((scan.requireView() as ViewGroup).getChildAt(0) as DecoratedBarcodeView).barcodeView
        // BarcodeView keeps the callback the screen registered in a private field named
        // "callback", so reflection reads it without a real camera.
        val callback = BarcodeView::class.java.getDeclaredField("callback").apply { isAccessible = true }.get(camera) as BarcodeCallback
        // A QR_CODE result with no raw bytes, no result points and no source image; only the text
        // matters to the callback.
        callback.barcodeResult(BarcodeResult(Result(code, null, null, BarcodeFormat.QR_CODE), null))
    }

    @Test
    fun scanForACallerHandsTheCodeBack() {
        signIn(allModules + GetProfileModules.modules)
        // The home-page key extra makes the screen return the scanned code to its caller, as the
        // asserts below require.
        val intent = Intent(app, QRCodeDirectScanActivity::class.java).putExtra(ScanFragment.getHomePageKey(), true)
        val activity = Robolectric.buildActivity(QRCodeDirectScanActivity::class.java, intent).setup().get()
        scanCode(activity, "D001")
        // No idling is needed: the callback finishes the activity directly.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("D001", shadowOf(activity).resultIntent.getStringExtra("data"))
    }

    @Test
    fun testDriveAddLinkOpensTheFormForTheCar() {
        signIn(GetVehicleModules.modules + TestDriveModuleSet.modules)
        val activity = open(TestDriveContainerActivity::class.java, "sellara://testdrive?type=add&carId=3")
        val form = activity.supportFragmentManager.findFragmentByTag(TestDriveAddFragment.TAG)!!
        // The carId query value reaches the form fragment as the string argument "3".
        assertEquals("3", form.requireArguments().getString("carId"))
        // The container stays open instead of forwarding elsewhere.
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun chosenSalesConsultantIsSentAndTheResultShown() {
        signIn(SalesModules.modules)
        // The consultant list travels as URL-encoded JSON in the listSales parameter.
        val sales = Uri.encode("""[{"id":1,"name":"Fajar"},{"id":2,"name":"Gita"}]""")
        val activity = open(SalesContainerActivity::class.java, "sellara://sales?qrCodeId=1&listSales=$sales")
        shadowOf(Looper.getMainLooper()).idle()
        val spinner = activity.findViewById<Spinner>(R.id.salesSpinner)
        assertEquals(2, spinner.adapter.count)
        // Selects position 1, Gita, the second of the two consultants.
        spinner.setSelection(1)
        pastClickThrottle()
        activity.findViewById<View>(R.id.salesSubmit).performClick()

        // The share view exists only once the result screen is shown, so its appearance signals
        // that the submit round trip is done.
        assertTrue(idleUntil { activity.findViewById<View>(R.id.sales_share) != null })
        assertEquals("Finish", activity.toolbarTitle.text.toString())
        val result = activity.supportFragmentManager.findFragmentByTag(SalesResultFragment.tag)!!
        // The result fragment receives the server's Qrcode as a parcelable argument under
        // dataIdKey.
        val qrcode = result.requireArguments().getParcelable<SalesSubmitResultModel.Qrcode>(SalesResultFragment.dataIdKey)!!
        // The share text must name the consultant who was chosen, not the first one.
        assertTrue(qrcode.share_text!!.startsWith("Saya dilayani Gita"))
    }

    @Test
    fun myCodeTabShowsTheSignedInUser() {
        signIn(allModules + GetProfileModules.modules)
        // The profile's full name is set on the stub before the screen loads it.
        call("POST", "user", """{"fullname":"Rina Wati"}""")
        val activity = open(QRcodeActivity::class.java, "sellara://qrcode?type=mycode")
        // type=mycode opens the pager on page 1.
        assertEquals(1, activity.findViewById<ViewPager>(R.id.viewPager).currentItem)
        val name = activity.findViewById<TextView>(R.id.name)
        assertTrue(idleUntil { name.text.isNotEmpty() })
        assertEquals("Rina Wati", name.text.toString())
        assertTrue(activity.findViewById<TextView>(R.id.point).text.endsWith(" Point"))
    }

    @Test
    fun testDriveListOpensTheDetail() {
        signIn(GetVehicleModules.modules + TestDriveModuleSet.modules)
        call("POST", "testdrive", """{"name":"Rina","email":"rina@example.com","phone":"0812","address":"Jl. Mawar 1",
            "brand_id":"1","dealer_id":"1","date":"$monday","time":"10:00"}""")
        val container = open(TestDriveContainerActivity::class.java, "sellara://testdrive?type=main")
        // The main link forwards to TestDriveActivity and closes the container.
        assertEquals(TestDriveActivity::class.java.name, shadowOf(container).nextStartedActivity.component!!.className)
        assertTrue(container.isFinishing)

        // Built from its class alone; only the class of the forwarded intent was checked.
        val main = Robolectric.buildActivity(TestDriveActivity::class.java).setup().get()
        val lists = mutableListOf<RecyclerView>()
        // The view tree is searched again on each poll, because pages can add their RecyclerViews
        // after the first frame.
        assertTrue(idleUntil {
            lists.clear(); collect(main.window.decorView, lists)
            lists.any { (it.adapter?.itemCount ?: 0) > 0 }
        })
        val list = lists.first { (it.adapter?.itemCount ?: 0) > 0 }
        // EXACTLY measure specs give the list a fixed size, so it lays out child rows and
        // getChildAt(0) is not null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        val detail = shadowOf(main).nextStartedActivity
        // Opening a row starts the container again with the sbdetail extra set to "ok".
        assertEquals("ok", detail.getStringExtra("sbdetail"))

        // The row's intent is fed back into the container, which then shows the detail.
        val screen = Robolectric.buildActivity(TestDriveContainerActivity::class.java, detail).setup().get()
        val status = screen.findViewById<TextView>(R.id.td_detail_status)
        assertTrue(idleUntil { status.text.isNotEmpty() })
        assertEquals("new", status.text.toString())
    }

    /**
     * Depth-first walk that adds every RecyclerView under view, including view itself.
     */
    private fun collect(view: View, into: MutableList<RecyclerView>) {
        if (view is RecyclerView) into += view
        if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it), into) }
    }

    @Test
    fun scannedServiceBookingRequestLocksTheDealer() {
        // VehicleModules is read by class name; a Kotlin object exposes its single instance as the
        // static INSTANCE field.
        val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
        signIn(GetVehicleModules.modules + vehicleModules + HistoryModules.modules)
        // The dealer travels as URL-encoded JSON in the dealer parameter along with qrCodeId.
        val dealer = Uri.encode("""{"dealer_id":1,"nickname":"Sudirman"}""")
        val activity = open(ServiceBokingContainerActivity::class.java, "sellara://servicebooking?qrCodeId=1&dealer=$dealer")
        assertTrue(activity.supportFragmentManager.findFragmentByTag(ServiceBookingAddFragment.TAG) != null)
        assertEquals("Sudirman", activity.findViewById<TextView>(R.id.dealerSelected).text.toString())
        // A dealer that comes from a scanned code is locked: the dealer picker is disabled.
        assertTrue(!activity.findViewById<View>(R.id.selectDealer).isEnabled)
    }

    /** A service booking link for one of the user's vehicles opens the form with that vehicle chosen. */
    @Test
    fun serviceBookingLinkChoosesItsVehicle() {
        val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
        signIn(GetVehicleModules.modules + vehicleModules + HistoryModules.modules)
        // The first vehicle's id is kept so the link can name it; a second vehicle is added so the
        // choice is not just the first row.
        val vehicleId = call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""").getAsJsonObject("data").get("data_id").asInt
        call("POST", "vehicle", """{"car_id":1,"plate_number":"D 5678 CD"}""")
        val activity = open(ServiceBokingContainerActivity::class.java, "sellara://servicebooking?type=add&vehicle_id=$vehicleId")
        val vehicles = activity.findViewById<Spinner>(R.id.spinnerSelectCar)
        // Count 3 means the two vehicles plus the "Pilih Kendaraan" row.
        assertTrue(idleUntil { vehicles.adapter.count == 3 })
        // The selected item is the vehicle named in the link.
        assertEquals("D 1234 AB", (vehicles.selectedItem as VehicleModel.Data).plate_number)
    }

    /** Submitted with the vehicle list left on its "Pilih Kendaraan" row, the form asks for a car. */
    @Test
    fun serviceBookingWithoutAChosenVehicleAsksForOne() {
        val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
        signIn(GetVehicleModules.modules + vehicleModules + HistoryModules.modules)
        call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""")
        val dealer = Uri.encode("""{"dealer_id":1,"nickname":"Sudirman"}""")
        val activity = open(ServiceBokingContainerActivity::class.java, "sellara://servicebooking?qrCodeId=1&dealer=$dealer")
        val types = activity.findViewById<Spinner>(R.id.serviceTypeSpinner)
        // Waits until both spinners hold more than their first row.
        assertTrue(idleUntil { types.adapter.count > 1 && activity.findViewById<Spinner>(R.id.spinnerSelectCar).adapter.count > 1 })
        types.setSelection(1)
        // The date and time fields are filled by setting their text directly, without opening
        // pickers.
        activity.findViewById<TextView>(R.id.selectDate).text = monday
        activity.findViewById<TextView>(R.id.selectTime).text = "10:00"
        pastClickThrottle()
        activity.findViewById<View>(R.id.btnSubmit).performClick()
        // The car spinner stays on its placeholder row, so submitting only shows this toast.
        assertEquals("Select Car type", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun serviceBookingDetailIsRatedByScanningTheDealersCode() {
        val vehicleModules = (Class.forName("unnamed.VehicleModules").getField("INSTANCE").get(null) as NavigationTabs).modules
        signIn(GetVehicleModules.modules + vehicleModules + HistoryModules.modules)
        val vehicleId = call("POST", "vehicle", """{"car_id":1,"plate_number":"D 1234 AB"}""").getAsJsonObject("data").get("data_id").asInt
        // A booking for that vehicle at dealer 1 on the coming Monday.
        val id = call("POST", "servicebooking", """{"vehicle_id":$vehicleId,"dealer_id":1,"service_id":1,"date":"$monday","time":"10:00",
            "complaint":"Ganti oli"}""").getAsJsonObject("data").get("data_id").asInt
        call("POST", "servicebooking/$id/scan", """{"code":"D001"}""") // checked in at the dealer

        val activity = open(ServiceBokingContainerActivity::class.java, "sellara://servicebooking?type=detail&id=$id")
        val status = activity.findViewById<TextView>(R.id.status)
        assertTrue(idleUntil { status.text.isNotEmpty() })
        // After the check-in scan, the detail shows the booking as in progress.
        assertEquals("in progress", status.text.toString())
        assertEquals("D 1234 AB", activity.findViewById<TextView>(R.id.text_vid).text.toString())
        pastClickThrottle()
        // Rating starts the QR scanner, with the home-page key so the scanner returns the code.
        activity.findViewById<View>(R.id.rating).performClick()
        val scan = shadowOf(activity).nextStartedActivity
        assertEquals(QRCodeDirectScanActivity::class.java.name, scan.component!!.className)
        assertTrue(scan.getBooleanExtra(ScanFragment.getHomePageKey(), false))

        // The scanner's result is handed back to the detail screen as if the camera had read D001.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("data", "D001"))
        // peekNextStartedActivity does not remove the intent, so the next line can still take it.
        assertTrue(idleUntil { shadowOf(activity).peekNextStartedActivity() != null })
        val questionnaire = shadowOf(activity).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, questionnaire.component!!.className)
        // The questionnaire URL is the stub's base URL followed by questionnaire/servicebooking/
        // and the booking id.
        assertEquals("${server.baseUrl}questionnaire/servicebooking/$id", questionnaire.getStringExtra(WebFragment.getUrlKey()))
    }
}
