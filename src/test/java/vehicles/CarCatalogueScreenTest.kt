/*
 * Walks the car catalogue from its list to one model's detail tabs and then to its specification
 * screen. Unlike the other screen tests, it starts Koin itself in init with the app modules plus
 * the vehicle and car modules, so stop has to end Koin as well as the backend. Each next screen is
 * built from the intent that the previous one started, as recorded by its Robolectric shadow.
 * Data-driven views are awaited with backend.waitFor before they are read or clicked.
 */
package vehicles

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.car.CarContainerActivity
import id.co.sellara.mitsubishimotors.features.car.CarContainerSpecificationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.CarModules
import unnamed.GetVehicleModules
import unnamed.koinModules

/** Car catalogue: the models from the backend, one model's detail tabs, then its specification screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarCatalogueScreenTest {
    private val backend = VehicleBackend()

    init {
        // Koin starts in the constructor, which JUnit runs once per test, and stopKoin in @After
        // closes it, so each test gets a fresh context.
        startKoin { androidContext(backend.app); modules(koinModules + GetVehicleModules.modules + CarModules.modules) }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    /**
     * Lays the list out at 1080 by 1920 so rows get view holders, then returns the row at
     * position. The !! fails if that row is not laid out.
     */
    private fun RecyclerView.row(position: Int) = run {
        measure(0, 0); layout(0, 0, 1080, 1920)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun listOpensTheModelsDetailAndSpecifications() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://mitsubishicars"))
        val list = Robolectric.buildActivity(CarContainerActivity::class.java, link).setup().get()
        val cars = list.findViewById<RecyclerView>(R.id.listCar)
        backend.waitFor { (cars.adapter?.itemCount ?: 0) > 0 }
        val first = cars.row(0)
        assertEquals("Alpha", first.findViewById<TextView>(R.id.title).text.toString())
        first.performClick()

        val open = shadowOf(list).nextStartedActivity
        // The model's detail uses the same activity class as the list, built from the intent the
        // row click started.
        val detail = Robolectric.buildActivity(CarContainerActivity::class.java, open).setup().get()
        val tabs = detail.findViewById<ViewPager>(R.id.detailViewPager)
        // The pager's adapter is set only once data arrives, so the test waits for it before
        // reading the titles.
        backend.waitFor { tabs.adapter != null }
        assertEquals(listOf("Highlight", "Gallery", "Specification", "Accessories"),
            (0 until tabs.adapter!!.count).map { tabs.adapter!!.getPageTitle(it).toString() })

        // Index 2 is the Specification tab, going by the titles checked just above.
        tabs.currentItem = 2
        backend.waitFor { detail.findViewById<RecyclerView>(R.id.rv_specification)?.adapter?.itemCount ?: 0 > 0 }
        detail.findViewById<RecyclerView>(R.id.rv_specification).row(0).performClick()
        val specs = shadowOf(detail).nextStartedActivity
        assertEquals(CarContainerSpecificationActivity::class.java.name, specs.component!!.className)
        val screen = Robolectric.buildActivity(CarContainerSpecificationActivity::class.java, specs).setup().get()
        backend.waitFor { screen.findViewById<TextView>(R.id.desc) != null }
        // Only a non-empty description is required, not particular text.
        assertEquals(true, screen.findViewById<TextView>(R.id.desc).text.isNotEmpty())
    }
}
