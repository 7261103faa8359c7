/*
 * Checks the infographic screen end to end. The test owns the seeded vehicle by its engine number,
 * reads that vehicle's id through the vehicle view model and opens the screen with the id. It then
 * waits for the server's infographic list and clicks the first image to see which page is started.
 * Each step waits on LiveData or view state through waitFor, because answers arrive on OkHttp
 * threads and reach the main thread only when the looper is idled.
 */
package vehicles

import android.app.Application
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV4
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.vehicle.detail.DetailInfographicActivity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import unnamed.CachePrefs
import unnamed.HomeViewModel
import unnamed.Resource
import unnamed.VehicleInfographicAdapter
import unnamed.VehicleViewModel
import unnamed.WebViewFragment
import java.time.Duration

/** The vehicle's infographics: the list comes from the server for the car, and an image opens its web page. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VehicleInfographicScreenTest {
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    @Test
    fun infographicsOfTheCarOpenTheirPage() {
        backend.signIn()
        CachePrefs.cachedData = ProfileModel.Data(fullname = "Budi", phone = "08123456789")
        val home = GlobalContext.get().get<HomeViewModel>()
        // The matching engine number gives the signed-in user exactly one vehicle, which single()
        // below relies on. A failure result never satisfies the wait, so the test would end in
        // waitFor's timeout.
        home.submitEngineNumber("MHMA1VIN000000001", "4A91AB0001")
        backend.waitFor { home.engineNumberResult.value is Resource.ResourceSuccess }
        val vm = GlobalContext.get().get<VehicleViewModel>()
        runBlocking { vm.getVehicle() }
        backend.waitFor { vm.vehicles.value != null }
        val vehicle = vm.vehicles.value!!.single()

        val intent = Intent(backend.app, DetailInfographicActivity::class.java).putExtra("vehicle_id", vehicle.id)
        val screen = Robolectric.buildActivity(DetailInfographicActivity::class.java, intent).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerInfographic)
        backend.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val items = (list.adapter as VehicleInfographicAdapter).items
        assertEquals(listOf("Fitur keselamatan", "Panel instrumen"), items.map { it.title })

        // RecyclerView creates child views only after measure and layout. Without these calls
        // getChildAt(0) would find no row to click.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        list.getChildAt(0).findViewById<View>(R.id.imvInfografis).performClick()
        // nextStartedActivity takes the intent off Robolectric's queue of started activities, so
        // the click must have started the web view activity, with the link passed under
        // WebViewFragment.linkKey.
        val page = shadowOf(screen).nextStartedActivity
        assertEquals(WebViewActivityV4::class.java.name, page.component?.className)
        assertEquals("https://guide.example/info/1", page.getStringExtra(WebViewFragment.linkKey))
    }
}
