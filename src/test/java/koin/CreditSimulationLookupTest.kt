package koin

import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.viewmodel.CreationExtras
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostPriceProduction
import id.co.sellara.mitsubishimotors.features.creditSimulation.view.ActivityViewModelProvider
import id.co.sellara.mitsubishimotors.features.creditSimulation.view.CreditSimulationActivity
import id.co.sellara.mitsubishimotors.features.creditSimulation.view.ViewModelLazyProvider
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowSystemClock
import unnamed.AppModules7
import unnamed.GetVehicleModules
import unnamed.TradeInActivityViewModelProvider
import unnamed.TradeInVehicleDialog
import unnamed.TradeInViewModelFactory
import unnamed.networkModules
import vehicles.VehicleBackend
import java.time.Duration

/** The credit simulation screen's view-model lookups (written for Koin 3's getViewModel forms) on Koin 2.2.3. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CreditSimulationLookupTest {
    private val backend = VehicleBackend()

    init {
        startKoin { androidContext(backend.app); modules(networkModules + AppModules7.modules + GetVehicleModules.modules) }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    /** The trade-in dialog's view model is the screen's: the price the dialog asks for shows on the screen. */
    @Test
    fun tradeInDialogGetsTheScreensViewModel() {
        backend.signIn()
        val screen = Robolectric.buildActivity(CreditSimulationActivity::class.java).setup().get()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<Button>(R.id.btn_trade_in).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = screen.supportFragmentManager.findFragmentByTag("Trade In") as TradeInVehicleDialog

        val screenVm = ViewModelLazyProvider(screen, null, null, ActivityViewModelProvider(screen), null)()
        val dialogVm = TradeInViewModelFactory(dialog, TradeInActivityViewModelProvider(dialog)(), { screen },
            { screen.viewModelStore }, { CreationExtras.Empty })()
        assertSame(screenVm, dialogVm)

        val year = java.time.LocalDate.now().year
        GlobalScope.launch(Dispatchers.Main) {
            dialogVm.getPricePrediction(PostPriceProduction("Merek Utama", "Jakarta Selatan", "Putih", 0, "Alpha", "DKI Jakarta", "MT", year, "GLX MT", ""))
        }
        val estimate = screen.findViewById<TextView>(R.id.tv_estimated_price)
        backend.waitFor { estimate.text.startsWith("Rp") }
    }
}
