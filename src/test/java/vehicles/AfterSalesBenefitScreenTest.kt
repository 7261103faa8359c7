/*
 * Checks the after-sales benefit screen as opened from links, against VehicleBackend. The first
 * test signs in and registers a VIN through HomeViewModel's engine-number check to get a vehicle
 * id. It then opens the screen once without car parameters and once with them. Results are read
 * from shown dialogs and from the list's rows, each awaited with backend.waitFor because they
 * arrive after server answers.
 */
package vehicles

import android.app.Application
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.detail.AfterSalesBenefitActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import unnamed.HomeViewModel
import unnamed.Resource
import java.time.Duration

/** After-sales benefit: the car model's benefits from the backend (or its message why not); "download" has the document mailed. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AfterSalesBenefitScreenTest {
    private val backend = VehicleBackend().apply { startApp() }

    @After
    fun stop() = backend.stopApp()

    @Test
    fun listsTheModelsBenefitsAndMailsOne() {
        backend.signIn()
        // The view model is resolved from the Koin context that startApp set up, and the
        // engine-number check is submitted through it directly instead of through a screen.
        val home = GlobalContext.get().get<HomeViewModel>()
        home.submitEngineNumber("MHMA1VIN000000001", "4A91AB0001")
        backend.waitFor { home.engineNumberResult.value is Resource.ResourceSuccess }
        // The vehicle_id from the successful check is what the link below carries as vehicleId.
        val vehicleId = home.engineNumberResult.value!!.data!!.vehicle_id
        // Polls until any shown dialog, not only the latest, has a message equal to text.
        fun dialogShows(text: String) = backend.waitFor {
            ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == text }
        }

        // a link without a car: the backend's answer in the screen's dialog
        Robolectric.buildActivity(AfterSalesBenefitActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("sellara://after_sales_benefit"))).setup()
        dialogShows("Data tidak ditemukan")
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("sellara://after_sales_benefit?carId=1&vehicleId=$vehicleId"))
        val screen = Robolectric.buildActivity(AfterSalesBenefitActivity::class.java, link).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerAfterSales)
        backend.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        assertEquals("Benefit purna jual Alpha", screen.findViewById<TextView>(R.id.title).text.toString())

        // The RecyclerView is measured and laid out by hand so it creates view holders. Without
        // this, findViewHolderForAdapterPosition returns null and the !! fails.
        list.measure(0, 0); list.layout(0, 0, 1080, 1920)
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btnDownload).performClick()
        // The confirmation names the signed-in account's address.
        dialogShows("Dokumen telah dikirim ke budi@example.com")
    }

    @Test
    fun linkWithAnEmptyCarIdGetsTheBackendsAnswer() {
        backend.signIn()
        // Parameters that are present but empty get the same not-found answer as a link with none.
        Robolectric.buildActivity(AfterSalesBenefitActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("sellara://after_sales_benefit?carId=&vehicleId="))).setup()
        backend.waitFor {
            ShadowDialog.getShownDialogs().any { it.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Data tidak ditemukan" }
        }
    }
}
