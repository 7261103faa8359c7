/*
 * Checks the dealer picker of both car screen sets. Opened with serviceId 1, it lists dealers
 * loaded from the stub server, and tapping row 0 must finish with RESULT_OK, handing back that
 * dealer's id and nickname. The expected dealer comes from a direct query to the server, so the
 * test holds for whatever dealers the stub keeps.
 */
package headunit

import android.app.Activity
import android.app.Application
import android.content.Intent
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.weblink.activity.DealerFindActivity
import id.co.sellara.mitsubishimotors.kenwood.activity.DealerFindActivity as KenwoodDealerFind
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import unnamed.DealerModules

/** Finding a dealer on the car screen: the server's dealers for the service are listed and the tapped one is handed back. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CarDealerFindTest {
    private val car = CarScreens(DealerModules.modules)

    @After
    fun stop() = car.stop()

    private fun pickFirst(screen: Class<out Activity>) {
        // serviceId is put as an Int extra, and the direct query below uses the same service_id=1.
        val intent = Intent(car.app, screen).putExtra("serviceId", 1)
        val activity = Robolectric.buildActivity(screen, intent).setup().get()
        val list = activity.findViewById<RecyclerView>(R.id.recycleView)
        car.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)

        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val chosen = shadowOf(activity).resultIntent
        // The same dealer query, with size=500, so that its first entry can be compared with row 0
        // of the screen's list.
        val first = car.call("GET", "dealer?service_id=1&size=500").getAsJsonArray("data")[0].asJsonObject
        assertEquals(first.get("dealer_id").asString, chosen.getStringExtra("dealer_id"))
        assertEquals(first.get("nickname").asString, chosen.getStringExtra("dealer_name"))
    }

    @Test
    fun tappedDealerIsHandedBack() {
        car.startProjection()
        pickFirst(DealerFindActivity::class.java)
        // Projection started above stays up, and attaching the accessory lets the USB set's picker
        // stay open as well.
        car.plugAccessory()
        pickFirst(KenwoodDealerFind::class.java)
    }
}
