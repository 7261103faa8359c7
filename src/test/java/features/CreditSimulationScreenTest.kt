/*
 * Exercises CreditSimulationActivity against VehicleBackend: picking model, variant and colour
 * from spinners, the down-payment percentage check, the result screen and the trade-in dialog.
 * Spinner choices go through pick, which waits for the app's pending work before and after each
 * selection. Buttons are pressed only after the clock has been advanced. The main test stores each
 * started intent in the started field and builds SimulationResultActivity from it, so result
 * values are read from a real second activity. Koin is started for each test instance and stopped
 * in @After.
 */
package features

import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.creditSimulation.view.CreditSimulationActivity
import id.co.sellara.mitsubishimotors.features.creditSimulation.view.SimulationResultActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import org.robolectric.shadows.ShadowToast
import shared.settle
import unnamed.CreditSimulationModules
import unnamed.CurrencyFormatter
import unnamed.GetVehicleModules
import unnamed.ResourceIds
import unnamed.TradeInVehicleDialog
import unnamed.networkModules
import vehicles.VehicleBackend
import java.time.Duration

/** The credit simulation screen: car picked from the backend's catalogue, instalments computed, result screen. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CreditSimulationScreenTest {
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
     * Advances Robolectric's clock five seconds before the tap, the same gap the email and
     * trade-in buttons get further down.
     */
    private fun CreditSimulationActivity.submit() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        findViewById<Button>(R.id.btn_submit_credit_simulation).performClick()
    }

    /** A list can load twice, and a late answer resets the spinner's choice: each pick waits for the app's calls. */
    private fun pick(spinner: Spinner, row: Int = 1) {
        // Settling first lets a list that loads twice finish before the pick. Settling afterwards
        // lets any answer the pick triggers arrive, and the final check proves that no late answer
        // moved the selection off row.
        assertTrue(settle())
        spinner.setSelection(row)
        assertTrue(settle())
        assertEquals(row, spinner.selectedItemPosition)
    }

    @Test
    fun carChosenGivesTheInstalmentsOnTheResultScreen() {
        backend.signIn()
        val screen = Robolectric.buildActivity(CreditSimulationActivity::class.java).setup().get()
        screen.submit()
        assertEquals("Pilih model terlebih dahulu", ShadowToast.getTextOfLatestToast())

        pick(screen.findViewById(R.id.spinnerSelectModel))
        pick(screen.findViewById(R.id.spinnerSelectVariance))
        // Picking row 1 of both model and variant fills the price field with that variant's price,
        // written with thousands separators.
        assertEquals("265,000,000", screen.findViewById<EditText>(R.id.et_price).text.toString())
        screen.submit()
        assertEquals("Pilih warna  terlebih dahulu", ShadowToast.getTextOfLatestToast())
        pick(screen.findViewById(R.id.spinnerSelectColor))
        val percentage = screen.findViewById<EditText>(R.id.et_percentage)
        percentage.setText("10")
        // 10 is below the 20 % floor named in the toast, so it is refused. 30 is kept and shown
        // with a percent sign.
        assertEquals("Maaf minimal 20 % dan Maksimal 80%", ShadowToast.getTextOfLatestToast())
        percentage.setText("30")
        assertEquals("30%", percentage.text.toString())
        screen.submit()

        // The also block stores the intent in started while the wait still sees a non-null value.
        // nextStartedActivity consumes it, so a later wait sees only the next start.
        backend.waitFor { shadowOf(screen).nextStartedActivity?.also { started = it } != null }
        val result = Robolectric.buildActivity(SimulationResultActivity::class.java, started).setup().get()
        assertEquals("12 Bulan ( 1 Tahun )", result.findViewById<TextView>(ResourceIds.tv_tenor_value).text.toString())
        assertEquals("Alpha GLX MT", result.findViewById<TextView>(ResourceIds.tv_car_data).text.toString())
        // 30 % of 265,000,000
        assertEquals(CurrencyFormatter.formatRupiah(79_500_000), result.findViewById<TextView>(ResourceIds.tv_down_payment_value).text.toString())

        // a second car: the percentage goes back to 20 %, and its down payment with it
        pick(screen.findViewById(R.id.spinnerSelectModel), 2)
        pick(screen.findViewById(R.id.spinnerSelectVariance), 2)
        pick(screen.findViewById(R.id.spinnerSelectColor))
        // Row 2 of model and variant is priced at 595,000,000. With the percentage back at 20, the
        // down payment is 0.20 × 595,000,000 = 119,000,000.
        assertEquals("595,000,000", screen.findViewById<EditText>(R.id.et_price).text.toString())
        assertEquals("20%", percentage.text.toString())
        screen.submit()
        backend.waitFor { shadowOf(screen).nextStartedActivity?.also { started = it } != null }
        val second = Robolectric.buildActivity(SimulationResultActivity::class.java, started).setup().get()
        assertEquals(CurrencyFormatter.formatRupiah(119_000_000), second.findViewById<TextView>(ResourceIds.tv_down_payment_value).text.toString())

        // the result mailed to the account's address
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        // The email button is pressed on the first result screen, which still answers after the
        // second one was built.
        result.findViewById<Button>(ResourceIds.btn_send_to_email_credit_simulation).performClick()
        backend.waitFor { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("Berhasil, permintaan Anda sedang diproses",
            org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }

    /** Signs in, opens the credit simulation and taps trade-in; returns the screen and the trade-in dialog's view. */
    private fun openTradeIn(): Pair<CreditSimulationActivity, android.view.View> {
        backend.signIn()
        val screen = Robolectric.buildActivity(CreditSimulationActivity::class.java).setup().get()
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        screen.findViewById<Button>(R.id.btn_trade_in).performClick()
        // Idling the main looper lets the dialog fragment's transaction run, so findFragmentByTag
        // can find it. The cast fails if the Trade In tag holds another type.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        return screen to (screen.supportFragmentManager.findFragmentByTag("Trade In") as TradeInVehicleDialog).requireView()
    }

    /** The trade-in dialog asks for the car the user hands in; its predicted price reaches the credit simulation screen. */
    @Test
    fun tradeInPriceReachesTheSimulation() {
        val (screen, dialog) = openTradeIn()
        // Each of the eight spinners is set to row 1 through pick, so every list has loaded before
        // the next one is chosen.
        listOf(R.id.spinnerSelectBrand, R.id.spinnerSelectModel, R.id.spinnerSelectVariant, R.id.spinnerSelectTahunPembuatan,
            R.id.spinnerSelectWarnaKendaraan, R.id.spinnerSelectTransmisi, R.id.spinnerSelectProvinsi, R.id.spinnerSelectKota)
            .forEach { pick(dialog.findViewById(it)) }
        dialog.findViewById<EditText>(R.id.et_jarak_tempuh).setText("20000")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        dialog.findViewById<Button>(R.id.btn_submit_trade_in).performClick()
        val estimate = screen.findViewById<TextView>(R.id.tv_estimated_price)
        // The estimate text starting with Rp shows that the predicted price has arrived. The
        // add-to-calculate checkbox is then expected to be visible.
        backend.waitFor { estimate.text.startsWith("Rp") }
        assertEquals(android.view.View.VISIBLE, screen.findViewById<android.view.View>(R.id.cb_add_to_calculate).visibility)
    }

    /** A trade-in without a transmission is not priced: the dialog asks for one. */
    @Test
    fun tradeInWithoutTransmissionAsksForIt() {
        val (_, dialog) = openTradeIn()
        // This is the same list as above without spinnerSelectTransmisi, so the submit stops at
        // the transmission toast.
        listOf(R.id.spinnerSelectBrand, R.id.spinnerSelectModel, R.id.spinnerSelectVariant, R.id.spinnerSelectTahunPembuatan,
            R.id.spinnerSelectWarnaKendaraan, R.id.spinnerSelectProvinsi, R.id.spinnerSelectKota)
            .forEach { pick(dialog.findViewById(it)) }
        dialog.findViewById<EditText>(R.id.et_jarak_tempuh).setText("20000")
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        dialog.findViewById<Button>(R.id.btn_submit_trade_in).performClick()
        assertEquals("Pilih transmisi telebih dahulu", ShadowToast.getTextOfLatestToast())
    }

    /**
     * Holds the intent last captured by a waitFor in the main test. It is null until then and is
     * passed to buildActivity for each result screen.
     */
    private var started: android.content.Intent? = null
}
