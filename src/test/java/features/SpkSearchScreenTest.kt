@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE") // SpkTrackerModule is internal

package features

import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.spktracker.view.SPKInputActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import unnamed.SpkTrackerModule
import unnamed.networkModules
import vehicles.VehicleBackend
import java.time.Duration

/** Order tracker search screen (sellara://spktracker): an order number searched lists the order with its cars. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SpkSearchScreenTest {
    private val backend = VehicleBackend()

    init {
        backend.signIn()
        startKoin { androidContext(backend.app); modules(networkModules + SpkTrackerModule.modules) }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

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
        assertEquals("This field cannot be empty", screen.findViewById<EditText>(R.id.et_spk_number_first_view).error)

        screen.findViewById<EditText>(R.id.et_spk_number_first_view).setText("SPK-2025-0001")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        submit.performClick()
        val list = screen.findViewById<RecyclerView>(R.id.rv_s_p_k_search)
        backend.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        val order = list.row(0)
        assertEquals("SPK-2025-0001", order.findViewById<TextView>(R.id.spk_no).text.toString())
        val car = order.findViewById<RecyclerView>(R.id.rv_spk).row(0)
        assertEquals("Alpha", car.findViewById<TextView>(R.id.carNameTop).text.toString())
    }
}
