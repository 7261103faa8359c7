/*
 * Calls CreditSimulationViewModel directly, with no screen, and checks the numbers the backend
 * returns for a car priced at 265,000,000. Each call is launched on the main dispatcher through
 * run, which waits until the given LiveData holds a value that is not LoadingState and then
 * returns it. Every test first copies one view model from Koin into a local, so the call and the
 * LiveData read belong to the same instance.
 */
package features

import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostCreditInquiry
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostPriceProduction
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import unnamed.CreditSimulationModules
import unnamed.CachePrefs
import unnamed.CreditSimulationViewModel
import unnamed.CreditSimulationViewModel.Resource
import unnamed.GetVehicleModules
import unnamed.networkModules
import vehicles.VehicleBackend

/** Credit simulation: the instalments the backend computes for the chosen car, down payment and trade-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CreditSimulationTest {
    private val backend = VehicleBackend()

    init {
        startKoin { androidContext(backend.app); modules(networkModules + CreditSimulationModules.modules + GetVehicleModules.modules) }
    }

    @After
    fun stop() {
        stopKoin()
        backend.stop()
    }

    /**
     * Resolves the view model from Koin on every read of this property, which is why each test
     * copies it into a local once.
     */
    private val vm get() = KoinJavaComponent.get(CreditSimulationViewModel::class.java)

    private fun inquiry(downPaymentPercent: Int, predictionId: Int? = null) = PostCreditInquiry(1, predictionId, "Merek Utama",
        "Alpha", "GLX MT", "Putih", "", 265_000_000, 0, 12, downPaymentPercent)

    private fun <T> run(vm: CreditSimulationViewModel, live: () -> Resource<T>?, call: suspend () -> Unit): Resource<T> {
        GlobalScope.launch(Dispatchers.Main) { call() }
        // A null value or LoadingState keeps the wait going. Any other state, success or error,
        // ends it.
        backend.waitFor { live().let { it != null && it !is Resource.LoadingState } }
        return live()!!
    }

    @Test
    fun twentyPercentDownPaymentTwelveMonths() {
        backend.signIn()
        val vm = vm
        val result = run(vm, { vm.creditInquiryLive.value }) { vm.submitCreditSimulation(inquiry(20)) }
        // 20 % of 265,000,000 is 53,000,000 down, which leaves 212,000,000 borrowed; 212,000,000 ×
        // 1.035 / 12 = 18,285,000 a month.
        val first = result.data!!.data.first { it.Tenor == 12 }
        assertEquals(53_000_000.0, first.DownPayment, 1.0)
        // 212,000,000 borrowed at a flat 3.5 % a year over 12 months
        assertEquals(18_285_000.0, first.TotalRoundedInstallment, 1.0)
    }

    @Test
    fun tradeInCountsTowardTheDownPayment() {
        backend.signIn()
        val vm = vm
        val year = java.time.LocalDate.now().year
        val prediction = run(vm, { vm.pricePredictionStateLive.value }) {
            vm.getPricePrediction(PostPriceProduction("Merek Utama", "Jakarta Selatan", "Putih", 0, "Alpha", "DKI Jakarta", "MT", year, "GLX MT", ""))
        }.data!!
        assertEquals(265_000_000f, prediction.data.predictionPrice, 1f)
        val result = run(vm, { vm.creditInquiryLive.value }) { vm.submitCreditSimulation(inquiry(60, prediction.prediction_id)) }
        // the 60 % down payment the trade-in is part of; the loan is the rest, not the full price
        val first = result.data!!.data.first()
        // 60 % of 265,000,000 is 159,000,000, and the loan is 265,000,000 − 159,000,000 =
        // 106,000,000.
        assertEquals(159_000_000.0, first.DownPayment, 1.0)
        assertEquals(106_000_000.0, first.TotalLoan, 1.0)
    }

    @Test
    fun fullDownPaymentIsRefusedAndSignedOutGetsNothing() {
        backend.signIn()
        val vm = vm
        val refused = run(vm, { vm.creditInquiryLive.value }) { vm.submitCreditSimulation(inquiry(100)) }
        assertTrue(refused is Resource.ErrorState)
        assertEquals("Uang muka melebihi harga kendaraan", refused.message)

        // Clearing the cached session token makes the next submit go out signed out.
        CachePrefs.sessionToken = null
        // The earlier ErrorState is still held by the LiveData, so it is filtered out. Otherwise
        // the wait would end at once on the old refusal.
        val signedOut = run(vm, { vm.creditInquiryLive.value.takeIf { it !is Resource.ErrorState } }) { vm.submitCreditSimulation(inquiry(20)) }
        assertTrue(signedOut is Resource.EmptyState)
    }
}
