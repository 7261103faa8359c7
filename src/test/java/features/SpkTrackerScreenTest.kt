/*
 * Exercises the order-tracker screens under Robolectric. The constructor signs in a VehicleBackend
 * and starts Koin with the network, tracker and app modules, and @After stops Koin before the
 * backend. Tests type an order number, advance the shadow clock five seconds before most clicks so
 * the clicks are spaced apart in the app's clock, then wait on RecyclerView adapters or on started
 * intents. The row helper lays out a list so that a bound row can be read or clicked. The
 * confirmation test stores the intent started by one screen in next and builds the following
 * screen from it.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // SpkTrackerModule is internal

package features

import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.contactus.ContactUsActivity
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKSearchResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SpkDetailModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.TrackingStatusX
import id.co.sellara.mitsubishimotors.features.spktracker.view.EPDIDetailActivity
import id.co.sellara.mitsubishimotors.features.spktracker.view.EPDIActivity
import id.co.sellara.mitsubishimotors.features.spktracker.view.SPKConfirmationActivity
import id.co.sellara.mitsubishimotors.features.spktracker.view.SPKInputActivity
import id.co.sellara.mitsubishimotors.features.spktracker.view.SPKResultActivity
import java.time.Duration
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import unnamed.SPKSearchViewModel
import unnamed.SpkTrackerModule
import unnamed.networkModules
import vehicles.VehicleBackend

/** Order tracker: the search screen lists an order with its cars; an order's details, then the delivery confirmation. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SpkTrackerScreenTest {
    /**
     * Property initializers and init blocks run in declaration order, so backend must be created
     * above the init block that signs in and hands backend.app to Koin as its Android context.
     */
    private val backend = VehicleBackend()

    init {
        backend.signIn()
        startKoin { androidContext(backend.app); modules(networkModules + SpkTrackerModule.modules + unnamed.AppModules.modules) }
    }

    @After
    fun stop() {
        // Koin is stopped first so that the next test's startKoin does not meet a global context
        // that is already started, which Koin rejects.
        stopKoin()
        backend.stop()
    }

    /**
     * Lays the list out in a 1080x4000 box so the holder at position is bound, then returns its
     * item view. If that row is still not bound, the !! throws.
     */
    private fun RecyclerView.row(position: Int) = run {
        measure(0, 0); layout(0, 0, 1080, 4000)
        findViewHolderForAdapterPosition(position)!!.itemView
    }

    @Test
    fun searchedOrderIsListedWithItsCars() {
        val screen = Robolectric.buildActivity(SPKInputActivity::class.java).setup().get()
        val submit = screen.findViewById<Button>(R.id.btn_submit)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        submit.performClick()
        // The first submit happens with the number field empty, so the field's error is set to
        // this literal text and no search runs.
        assertEquals("This field cannot be empty", screen.findViewById<EditText>(R.id.et_spk_number_first_view).error)

        screen.findViewById<EditText>(R.id.et_spk_number_first_view).setText("SPK-2025-0001")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        submit.performClick()
        val list = screen.findViewById<RecyclerView>(R.id.rv_s_p_k_search)
        // The results list fills only after the search call returns, so the first row is read once
        // the adapter has items.
        backend.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val order = list.row(0)
        assertEquals("SPK-2025-0001", order.findViewById<TextView>(R.id.spk_no).text.toString())
        // Each order row holds its own nested RecyclerView of cars, so row() is applied again to
        // reach the first car.
        val car = order.findViewById<RecyclerView>(R.id.rv_spk).row(0)
        assertEquals("Alpha", car.findViewById<TextView>(R.id.carNameTop).text.toString())
        // For this order's first car the track button is hidden.
        assertEquals(android.view.View.GONE, car.findViewById<Button>(R.id.trackButton).visibility)
    }

    /** Two orders searched: an order's delete icon cancels it, and the reloaded history keeps the other. */
    @Test
    fun deletedOrderLeavesTheHistory() {
        val screen = Robolectric.buildActivity(SPKInputActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_s_p_k_search)
        screen.findViewById<EditText>(R.id.et_spk_number_first_view).setText("SPK-2025-0001")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<Button>(R.id.btn_submit).performClick()
        // The first result must be listed before the second number is entered, so that the second
        // search adds a second row rather than replacing the first.
        backend.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        screen.findViewById<EditText>(R.id.et_spk_number_second_view).setText("SPK-2025-0003")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        // The second number is searched through the icon beside the second field, not through the
        // submit button.
        screen.findViewById<android.view.View>(R.id.iv_search_spk).performClick()
        backend.waitFor { list.adapter?.itemCount == 2 }
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        list.row(0).findViewById<android.view.View>(R.id.iv_delete_s_p_k_number_item).performClick()
        // Deleting row 0 must leave exactly the other order once the history reloads.
        backend.waitFor { list.adapter?.itemCount == 1 }
    }

    /** An order of two cars, one inspected: its e-PDI opens; the car's dealer button opens the contact form about it. */
    @Test
    fun orderCarOpensEpdiAndItsDealer() {
        // The cached profile is set before the activity is built, so any code that reads it during
        // this test finds these values.
        unnamed.CachePrefs.cachedData = id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel.Data(fullname = "Budi", phone = "08123456789", province_id = 1, city_id = 1)
        val screen = Robolectric.buildActivity(SPKInputActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_spk_number_first_view).setText("SPK-2025-0003")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<Button>(R.id.btn_submit).performClick()
        val list = screen.findViewById<RecyclerView>(R.id.rv_s_p_k_search)
        backend.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val car = list.row(0).findViewById<RecyclerView>(R.id.rv_spk).row(0)
        car.findViewById<Button>(R.id.trackButton).performClick()
        // nextStartedActivity removes the intent it returns from the shadow's queue, so the read
        // after the dealer click gets the contact form's intent rather than this one.
        assertEquals(EPDIActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        car.findViewById<Button>(R.id.secondaryButton).performClick()
        val contact = shadowOf(screen).nextStartedActivity
        assertEquals(ContactUsActivity::class.java.name, contact.component!!.className)
        // Comparing pairs checks both extras in one assertion. dealerID defaults to 0 when the
        // extra is missing, so a missing extra fails.
        assertEquals("GLX MT" to 1, contact.getStringExtra("carType") to contact.getIntExtra("dealerID", 0))
    }

    @Test
    fun trackThenConfirmDelivery() {
        // The search view model is taken straight from Koin, with no screen around it.
        val search = KoinJavaComponent.get(SPKSearchViewModel::class.java)
        // searchSPK is launched on the main dispatcher with GlobalScope, so it belongs to no
        // activity's lifecycle.
        GlobalScope.launch(Dispatchers.Main) { search.searchSPK("SPK-2025-0001") }
        // The test waits for a non-empty search result before it opens the confirmation screen.
        backend.waitFor { search.searchResults.value?.isNotEmpty() == true }

        // The model is built by position, so the arguments must follow the order of
        // SPKSearchResultModel's constructor.
        val order = SPKSearchResultModel("Alpha", 5_000_000, 60_000_000, "", "", "OTR", "SPK-2025-0001", 295_000_000, "kredit",
            300_000_000, "Exceed CVT")
        // The confirmation screen reads the order from the "data" extra.
        val details = Robolectric.buildActivity(SPKConfirmationActivity::class.java,
            Intent().putExtra("data", order)).setup().get()
        assertEquals("SPK-2025-0001", details.findViewById<TextView>(R.id.tv_spk_number).text.toString())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        details.findViewById<Button>(R.id.btn_submit_confirmation).performClick()
        // The started intent stays null until the confirmation call returns. also stores the first
        // non-null intent in next, because a second read would already have removed it from the
        // queue.
        backend.waitFor { shadowOf(details).nextStartedActivity?.also { next = it } != null }

        // The result screen is built from the very intent the confirmation screen started, so it
        // gets every extra that screen put in.
        val result = Robolectric.buildActivity(SPKResultActivity::class.java, next).setup().get()
        assertEquals("Alpha", result.findViewById<TextView>(R.id.tv_car_name).text.toString())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        result.findViewById<Button>(R.id.btn_confirm_delivery).performClick()
        // The toast is read only after the result screen finishes, once the delivery call has
        // completed.
        backend.waitFor { result.isFinishing }
        assertEquals("Delivery Confirmed", ShadowToast.getTextOfLatestToast())
    }

    /** A car not inspected yet has no history: its e-PDI detail still opens. */
    @Test
    fun epdiDetailWithoutHistoryOpens() {
        // Empty lists in TrackingStatusX give a car with no tracking history at all.
        val car = SpkDetailModel("", "Alpha", "GLX MT", null, 1, 1, "", 1, "", TrackingStatusX(emptyList(), emptyList()), "")
        val detail = Robolectric.buildActivity(EPDIDetailActivity::class.java, Intent().putExtra("data_spk", car)).setup().get()
        // isFinishing stays false when setup leaves the activity open.
        assertFalse(detail.isFinishing)
    }

    /**
     * Set inside the waitFor condition in trackThenConfirmDelivery and read right after it; it
     * stays null in the other tests.
     */
    private var next: Intent? = null
}
