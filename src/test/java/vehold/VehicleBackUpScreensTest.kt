/*
 * Exercises older vehicle screens under Robolectric. The first test links into the BackUp
 * container, checks the activity it starts and the listed VIN, then clicks the first row and
 * builds the BackUp detail from the resulting intent to check its tabs and the VIN in two views.
 * The second test loads the app's Koin modules, opens the tutorial and steps its dialog through to
 * the home screen's intent. Started activities are only read from Robolectric's shadow, never
 * launched, so each next screen is built by hand.
 */
package vehold

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.home.HomeActivity
import id.co.sellara.mitsubishimotors.features.vehicle.detail.VehicleDetailBackUpActivity
import id.co.sellara.mitsubishimotors.features.vehicle.detail.tutorial.VehicleDetailTutorialActivity
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerBackUpActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.loadKoinModules
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import unnamed.AppModules
import unnamed.DialogTutorial
import unnamed.VehicleAdapter2
import vehicles.VehicleBackend
import java.time.Duration

/** The older vehicle screens: the BackUp container's list, the BackUp detail with its tabs, the vehicle tutorial. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VehicleBackUpScreensTest {
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    /**
     * Measures at exactly 1000 by 2000 pixels and lays the view out there; a RecyclerView only
     * attaches child rows after layout, and getChildAt(0) needs one.
     */
    private fun layOut(view: View) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        view.layout(0, 0, 1000, 2000)
    }

    /** The container lists the server's vehicles; a row opens the BackUp detail, whose tabs show the vehicle. */
    @Test
    fun containerListsTheVehiclesAndOpensTheDetailTabs() {
        backend.ownTestVehicle()

        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://myvehicle"))
        val screen = Robolectric.buildActivity(VehicleContainerBackUpActivity::class.java, link).setup().get()
        assertEquals("sellara://mvrevamp", shadowOf(screen).nextStartedActivity.data.toString())
        val list = screen.findViewById<RecyclerView>(R.id.vehicleList)
        backend.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // The adapter is cast to VehicleAdapter2 to read the first vehicle, whose chassis must
        // equal VIN.
        assertEquals(VIN, (list.adapter as VehicleAdapter2).getVehicle(0).vehicle_chassis)

        layOut(list)
        // The click's intent must name VehicleDetailBackUpActivity and is reused as-is to build
        // that screen, with whatever extras the container put in it.
        list.getChildAt(0).performClick()
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(VehicleDetailBackUpActivity::class.java.name, next.component?.className)

        val detail = Robolectric.buildActivity(VehicleDetailBackUpActivity::class.java, next).setup().get()
        val tabs = detail.findViewById<TabLayout>(R.id.view_pager_tab_vehicle_detail)
        // This detail screen has two tabs, the tutorial three; the VIN must then appear in both
        // wc_vin_tv and tvVinValue, each awaited separately.
        assertEquals(listOf("Vehicle Data", "Service History"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        val vin = detail.findViewById<TextView>(R.id.wc_vin_tv)
        backend.waitFor { vin.text.toString() == VIN }
        val history = detail.findViewById<TextView>(R.id.tvVinValue)
        backend.waitFor { history.text.toString() == VIN }
    }

    /** The tutorial opens on the service-history tab and shows its step; the last step leads to the home screen's note. */
    @Test
    fun tutorialStepsThroughToTheHomeScreen() {
        // AppModules.modules is loaded into the running Koin context before the tutorial activity
        // is built.
        loadKoinModules(AppModules.modules)
        val screen = Robolectric.buildActivity(VehicleDetailTutorialActivity::class.java).setup().get()
        val tabs = screen.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf("Vehicle Data", "Service History", "Digital Document"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // Position 1 is the second tab, Service History.
        assertEquals(1, tabs.selectedTabPosition)

        // The main looper runs 300 ms ahead so that work posted with that much delay has run
        // before the dialog fragment tagged "vehicleTutorial" is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))
        backend.waitFor { screen.supportFragmentManager.findFragmentByTag("vehicleTutorial") != null }
        val tutorial = screen.supportFragmentManager.findFragmentByTag("vehicleTutorial") as DialogTutorial
        backend.waitFor { tutorial.view != null }
        // single() requires exactly one view showing the text "Lanjut" in the dialog.
        val next = ArrayList<View>().also { tutorial.requireView().findViewsWithText(it, "Lanjut", View.FIND_VIEWS_WITH_TEXT) }.single()
        // The system clock moves 5 seconds ahead before the tap; the test then waits for any
        // started activity and checks that it is HomeActivity with the After-Registration welcome
        // note.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        next.performClick()
        backend.waitFor { shadowOf(screen).peekNextStartedActivity() != null }
        val homeIntent = shadowOf(screen).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, homeIntent.component?.className)
        assertEquals("After-Registration", homeIntent.getStringExtra("Welcome_note_type"))
    }

    companion object {
        private const val VIN = "MHMA1VIN000000001"
    }
}
