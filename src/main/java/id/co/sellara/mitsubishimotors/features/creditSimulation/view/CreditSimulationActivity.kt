/*
 * Runs a car credit simulation form. The user picks a model, then a variance, then a color from
 * chained spinners, and each choice asks the view model for the next list while LiveData observers
 * refill the spinner adapters and toggle one shared progress bar. A price field, a down-payment
 * percentage set by slider or by typing, an optional trade-in estimate and a set of selected
 * accessories all feed recalculateCredit. That method writes the down-payment amount and the total
 * price and updates the shared percentage fields. Submitting checks that each spinner holds a real
 * choice, builds a PostCreditInquiry from the stored fields and, on a success state, opens
 * SimulationResultActivity with the result and a snapshot of the form.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaygoo.widget.OnRangeChangedListener
import com.jaygoo.widget.RangeSeekBar
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.AngsuranModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostCreditInquiry
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PricePredictionModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleAccessoriesModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleColorModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleVarianceModel
import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AccessoriesAdapter
import unnamed.AccessoriesDialog
import unnamed.AngsuranAdapter
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.CreditSimulationViewModel
import unnamed.CurrencyFormatter
import unnamed.TradeInVehicleDialog
import unnamed.buildAlertDialog
import unnamed.hideKeyboard
import unnamed.highlightEditTextHintLinks
import unnamed.highlightTextHintLinks
import unnamed.onSpinnerItemSelected
import unnamed.param
import unnamed.validateNotEmpty

/**
 * Form state lives in mutable fields that listeners and LiveData handlers both read and overwrite.
 * Views are looked up by id on each use, so the layout set in onCreate must stay in place. The
 * model, variance and color spinners each keep a placeholder at index 0, so lookups into backing
 * lists either subtract one or test for a position above zero.
 */
class CreditSimulationActivity : BaseActivity() {

    /**
     * Unit price last passed to recalculateCredit. The submit handler sends this value rather than
     * the price field, so it reflects the most recent recalculation.
     */
    private var unitPrice = 0
    /**
     * Sum of the prices of the currently selected accessories. It is rebuilt in
     * handleSelectedAccessories and set to 0 when none are chosen.
     */
    private var accessoriesTotal = 0
    /**
     * Last down-payment amount computed by recalculateCredit; it is written and formatted only
     * there.
     */
    private var downPaymentAmount: Double? = 0.0
    /**
     * Lowest percentage the user may type. It starts at 20, becomes the trade-in share while the
     * trade-in box is on, and goes back to 20 whenever recalculateCredit runs with the box off.
     * Both typed-percentage paths accept only values from this bound up to 80.
     */
    private var downPaymentPercentage = 20
    /**
     * Percentage last chosen by slider or by typing. Most callers pass it to recalculateCredit,
     * and the submission sends it as the down-payment percentage.
     */
    private var sliderPercentage = 20
    /**
     * Minimum price from the last successful price prediction. It is null until one arrives, and
     * most readers treat null as 0.
     */
    private var tradeInPrice: Float? = null
    /**
     * Holds model names behind a leading "Select Model" entry; it is assigned in setupViews and
     * refilled by handleModelsState.
     */
    private lateinit var carAdapter: ArrayAdapter<String>
    /**
     * Holds the position picked in the model spinner, counting the placeholder at 0, rather than
     * an id from the model data.
     */
    private var selectedModelId: Int? = null
    /**
     * Brand of the chosen model, read from modelList when a model is picked; the submission needs
     * it non-null.
     */
    private var brandName: String? = null
    /**
     * Model data in the same order as carAdapter minus its placeholder, so spinner position p maps
     * to index p - 1 here.
     */
    private val modelList = ArrayList<VehicleModel.VehicleData>()

    /**
     * Holds UnitData objects directly, so a selected item carries its price and name, with a
     * zero-filled placeholder at index 0.
     */
    private lateinit var varianceAdapter: ArrayAdapter<VehicleVarianceModel.UnitData>
    /**
     * Color titles behind a "Select Color" entry, filled from either of two color streams.
     */
    private lateinit var colorAdapter: ArrayAdapter<String>
    /**
     * Shows only the currently selected accessories, not the full catalog.
     */
    private lateinit var accessoriesAdapter: AccessoriesAdapter
    /**
     * Created lazily on first access, which happens in observeViewModel during onCreate.
     */
    private val viewModel: CreditSimulationViewModel by lazy(ViewModelLazyProvider(this, null, null, ActivityViewModelProvider(this), null))
    /**
     * Id of the last price prediction. It is sent as the car offer id only while the trade-in box
     * is checked, and it is passed to the result screen.
     */
    private var predictionId: Int? = null
    /**
     * Full accessory catalog from the last successful load, each item carrying its own isSelected
     * flag. The dialog, the selection listener, the typed-percentage watcher and the submission
     * all read this one list.
     */
    private val accessoriesList = ArrayList<VehicleAccessoriesModel.AccessoriesData>()
    /**
     * Car id delivered with the variance data; the submission needs it non-null.
     */
    private var carId: Int? = null
    /**
     * Tenor choices in months, shown by AngsuranAdapter, with at most one checked at a time.
     */
    private val tenorList = ArrayList<AngsuranModel>()

    // The names the coroutine helpers (CarSelectionCoroutine, LoadListCoroutine, PostCreditInquiryCoroutine) use.
    fun obtainViewModel() = viewModel
    val adapterCar get() = carAdapter
    val rvASelectedAdapter get() = accessoriesAdapter
    /**
     * Returns a new list holding only the flagged items; later flag changes do not alter a list
     * already returned.
     */
    fun getSelectedAccessories() = accessoriesList.filter { it.isSelected }

    /**
     * setupViews runs first because the adapters are lateinit fields assigned there, and both the
     * observers and the listeners reach them. Listeners are attached last, once every adapter
     * exists.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_credit_simulation)
        setupViews()
        observeViewModel()
        setupListeners()
        trackScreenView()
    }

    /**
     * Logs a screen-view event with no extra parameters.
     */
    private fun trackScreenView() {
        trackEvent("Credit Simulation") { }
    }

    /**
     * Logs one calculation event with every value passed as a string.
     */
    private fun trackCalculateEvent(
        carName: String,
        variant: String,
        color: String,
        accessories: String,
        tenor: String
    ) {
        // Records the car, variant, color, comma-joined accessory ids and tenor in months as event
        // parameters.
        trackEvent("Credit Simulation - Calculate") {
            param("car", carName)
            param("variant", variant)
            param("color", color)
            param("accessories", accessories)
            param("tenor", tenor)
        }
    }

    /**
     * Logs the back action before closing the screen; it is wired to the toolbar navigation icon.
     */
    private fun onBackClicked(view: View) {
        trackEvent("Credit Simulation - Back") { }
        finish()
    }

    /**
     * Runs when the trade-in box changes state. Checking it turns the trade-in estimate into a
     * share of the price, clamps it to 20..80, and makes that share both the typing floor and the
     * shown percentage. Unchecking restores the floor of 20 and recalculates with no trade-in.
     */
    private fun onAddToCalculateChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Reads the price without grouping commas; text that does not parse as an Int becomes 0.
        var v_int =
            findViewById<EditText>(R.id.et_price).text.toString().replace(",", "").toIntOrNull() ?: 0

        if (isChecked) {
            unnamed.Logger.log("cek inclick cb_add_to_calculate")
            if (findViewById<EditText>(R.id.et_price).text.isNotEmpty()) {
                // Example: a trade-in of 60,000,000 on a price of 200,000,000 gives 0.3, rounded
                // to 30. A trade-in of 10,000,000 gives 5, which the clamp below lifts to 20, and
                // 180,000,000 gives 90, which is cut to 80.
                val cekPercentage = (tradeInPrice ?: 0f) / v_int.toFloat()
                var realPercentageTradIn = (cekPercentage.toDouble() * 100).roundToInt()

                if (realPercentageTradIn < 20) {
                    realPercentageTradIn = 20
                } else if (realPercentageTradIn > 80) {
                    realPercentageTradIn = 80
                }

                // Before any prediction, tradeInPrice is null and this block is skipped, so the
                // box stays checked with no change to the percentage or amounts.
                tradeInPrice?.let { tradeIn ->
                    downPaymentPercentage = realPercentageTradIn
                    findViewById<RangeSeekBar>(R.id.seekbar).setProgress(
                        downPaymentPercentage.toFloat()
                    )
                    findViewById<EditText>(R.id.et_percentage).setText("${downPaymentPercentage}%")
                    // A share inside 20..80 makes recalculateCredit take its last branch and base
                    // the amount on that share. A share clamped up from below 20 hits its third
                    // branch at 20%, and one cut from above 80 hits the 80% branch.
                    recalculateCredit(v_int, accessoriesTotal, tradeIn, downPaymentPercentage)
                }
            } else {
                // Without a price there is nothing to compare the trade-in with, so the box is
                // unchecked again. That change re-enters this method through the else branch below
                // and resets to 20%.
                showToast("Harga kendaraan tidak boleh kosong")
                findViewById<CheckBox>(R.id.cb_add_to_calculate).isChecked = false
            }
        } else {
            unnamed.Logger.log("cek unclick cb_add_to_calculate")
            // Restores the default floor and moves the slider and field to match. The
            // recalculation uses 20% and no trade-in, even if sliderPercentage still holds another
            // value.
            downPaymentPercentage = 20
            findViewById<RangeSeekBar>(R.id.seekbar).setProgress(downPaymentPercentage.toFloat())
            findViewById<EditText>(R.id.et_percentage).setText("${downPaymentPercentage}%")
            recalculateCredit(v_int, accessoriesTotal, 0f, downPaymentPercentage)
        }
    }

    /**
     * Fills the static parts of the form. It marks required placeholders and fields with a
     * highlighted asterisk, sets the slider indicator to whole percentages, and creates the
     * spinner and list adapters the rest of the activity reuses.
     */
    private fun setupViews() {
        findViewById<TextView>(R.id.tv_placeholder_model).highlightTextHintLinks("*")
        findViewById<TextView>(R.id.tv_placeholder_variance).highlightTextHintLinks("*")
        findViewById<TextView>(R.id.tv_placeholder_color).highlightTextHintLinks("*")


        findViewById<EditText>(R.id.et_price).highlightEditTextHintLinks("*")
        findViewById<EditText>(R.id.et_percentage).highlightEditTextHintLinks("*")
        findViewById<EditText>(R.id.et_total_down_payment).highlightEditTextHintLinks("*")
        findViewById<RangeSeekBar>(R.id.seekbar).apply {
            // Pattern "0" drops decimals and the string format appends a percent sign, so a
            // progress of 35.0 shows as 35%.
            setIndicatorTextDecimalFormat("0")
            setIndicatorTextStringFormat("%s%%")
        }

        // Spinner Select Model
        carAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1
        )
        // Position 0 of this adapter is always the "Select Model" entry added by
        // handleModelsState.
        findViewById<Spinner>(R.id.spinnerSelectModel).adapter = carAdapter

        // Spinner Select Variance
        varianceAdapter = ArrayAdapter(
            this,
            R.layout.item_prediction_model,
            R.id.tv_model
        )
        // Each row shows the item's toString, since ArrayAdapter renders objects that way.
        findViewById<Spinner>(R.id.spinnerSelectVariance).adapter = varianceAdapter

        // Spinner Select Color
        colorAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1
        )
        findViewById<Spinner>(R.id.spinnerSelectColor).adapter = colorAdapter

        accessoriesAdapter = AccessoriesAdapter()
        // Starts with an empty list; handleSelectedAccessories submits the selection later.
        findViewById<RecyclerView>(R.id.rv_selected_accessories).apply {
            layoutManager = LinearLayoutManager(this@CreditSimulationActivity)
            adapter = accessoriesAdapter
        }

        //submit Angsuran
        val angsuranAdapter = AngsuranAdapter()
        // Tenor choices scroll horizontally in a single row.
        findViewById<RecyclerView>(R.id.rv_angsuran).apply {
            layoutManager = LinearLayoutManager(
                this@CreditSimulationActivity,
                LinearLayoutManager.HORIZONTAL,
                false
            )
            adapter = angsuranAdapter
        }
        // Twelve months starts checked, so a tenor is sent unless the user clears it.
        tenorList.add(AngsuranModel(12, true))
        tenorList.add(AngsuranModel(24))
        tenorList.add(AngsuranModel(36))
        tenorList.add(AngsuranModel(48))
        tenorList.add(AngsuranModel(60))
        angsuranAdapter.submitList(tenorList)

        // Keeps at most one tenor checked. Tapping the checked one clears it and leaves none;
        // tapping another clears all of them first. Items are changed in place, so the whole list
        // is redrawn with notifyDataSetChanged.
        angsuranAdapter.setOnItemClick { position ->
            if (tenorList[position].isChecked) {
                tenorList[position].isChecked = false
                angsuranAdapter.notifyDataSetChanged()
            } else {
                for (i in tenorList) {
                    i.isChecked = false
                }

                tenorList[position].isChecked = true
                angsuranAdapter.notifyDataSetChanged()
            }

        }


    }


    /**
     * Central down-payment computation. It works out the trade-in share of the unit price and
     * picks the amount and the floor from that share and the requested percentage. It then shows
     * the amount in et_total_down_payment, shows price plus accessories in tv_total_price, and
     * stores the unit price for the submission.
     */
    private fun recalculateCredit(
        unitPrice: Int,
        totalAccessories: Int,
        tradeinPrice: Float,
        percentageDP: Int
    ) {
        val unitPriceFloat = unitPrice.toFloat()
        // Float division: a price of 0 gives NaN with a trade-in of 0, and Infinity otherwise.
        val cekPercentage = tradeinPrice / unitPriceFloat
        // The NaN check is needed because roundToInt throws on NaN; Infinity instead rounds to
        // Int.MAX_VALUE.
        val realPercentageTradIn =
            if (cekPercentage.isNaN()) 0 else (cekPercentage.toDouble() * 100).roundToInt()
        val jumlahPengurangan = unitPrice - tradeinPrice.toInt()

        unnamed.Logger.log("cek data post sum cekPercentage = $cekPercentage")
        unnamed.Logger.log("cek data post sum unitPrice = $unitPrice")
        unnamed.Logger.log("cek data post sum unitPrice float = $unitPriceFloat")
        unnamed.Logger.log("cek data post sum tradeInValue = $tradeinPrice")
        unnamed.Logger.log("cek data post sum unitPrice = $unitPrice")
        unnamed.Logger.log("cek data post sum totalAccessories = $totalAccessories")
        unnamed.Logger.log("cek data post sum tradeInValue = $tradeinPrice")
        unnamed.Logger.log("cek data post sum percentageDP = $percentageDP")
        unnamed.Logger.log("cek data post sum jumbalh pengurangan = $jumlahPengurangan")
        unnamed.Logger.log("cek data realPercentageTradIn = $realPercentageTradIn")

// Check if Add to Calculate checkbox is checked
        if (findViewById<CheckBox>(R.id.cb_add_to_calculate).isChecked) {
            // Branches are tried in order and the first match wins. Example: price 200,000,000,
            // accessories 10,000,000, trade-in share 30. A request of 40 hits the third branch and
            // gives 210,000,000 × 0.40 = 84,000,000 with a floor of 30. A request of 25 falls to
            // the last branch and gives 210,000,000 × 0.30 = 63,000,000 with a floor of 30.
            when {
                // Requests above 80 are capped at 80% of price plus accessories.
                percentageDP > 80 -> {
                    downPaymentAmount = (unitPrice + totalAccessories) * 0.80
                    downPaymentPercentage = 80
                    unnamed.Logger.log("cek validation 1")
                }

                // Requests below 20 are raised to 20%.
                percentageDP < 20 -> {
                    downPaymentAmount = (unitPrice + totalAccessories) * 0.20
                    downPaymentPercentage = 20
                    unnamed.Logger.log("cek validation 2")
                }

                // The amount follows the requested percentage, while the stored lower bound
                // becomes the trade-in share, but never below 20.
                percentageDP > realPercentageTradIn -> {
                    downPaymentAmount =
                        (unitPrice + totalAccessories) * (percentageDP.toDouble() / 100)
                    downPaymentPercentage = maxOf(realPercentageTradIn, 20)
                    unnamed.Logger.log("cek validation 3")
                }

                // Reached only when the request does not exceed the share, so a share above 80 is
                // capped at 80% here.
                realPercentageTradIn > 80 -> {
                    downPaymentAmount = (unitPrice + totalAccessories) * 0.80
                    downPaymentPercentage = 80
                    unnamed.Logger.log("cek validation 4")
                }

                else -> {
                    // Here the share lies between the request and 80, so it is at least 20 and
                    // becomes both the rate and the floor.
                    downPaymentAmount =
                        (unitPrice + totalAccessories) * (realPercentageTradIn.toDouble() / 100)
                    downPaymentPercentage = realPercentageTradIn
                    unnamed.Logger.log("cek validation 5")
                }
            }
        } else {
            // Without trade-in the amount follows the request directly, and the floor goes back to
            // 20. For 210,000,000 at 30% that is 63,000,000.
            downPaymentAmount = (unitPrice + totalAccessories) * (percentageDP.toDouble() / 100)
            downPaymentPercentage = 20
            unnamed.Logger.log("cek validation 6")
        }

        val percentage = cekPercentage.toDouble()
        unnamed.Logger.log("cek data persent = $percentage -> ${(100 * percentage).toInt()}")
        unnamed.Logger.log("cek data persent hasil semua = ${(unitPriceFloat - tradeinPrice + totalAccessories) * percentage}")

        // Format and display the down payment amount
        val df = DecimalFormat("Rp #,###")
        // The pattern groups thousands and drops decimals, using the default locale's symbols,
        // with DecimalFormat's default half-even rounding.
        findViewById<EditText>(R.id.et_total_down_payment).setText(df.format(downPaymentAmount))

        // Update the total price display
        this.unitPrice = unitPrice
        // The total shown is unit price plus accessories, with no trade-in deduction.
        findViewById<TextView>(R.id.tv_total_price).text =
            CurrencyFormatter.formatRupiah(unitPrice + totalAccessories)
    }

    /**
     * Replaces the estimate with the unavailable text, then hides and unchecks the trade-in box.
     * If the box was checked, unchecking it fires onAddToCalculateChanged, which resets the
     * percentage to 20.
     */
    private fun showUnavailablePrice() {
        findViewById<TextView>(R.id.tv_estimated_price).text = ("Data Tidak Tersedia")
        findViewById<CheckBox>(R.id.cb_add_to_calculate).visibility = View.GONE
        findViewById<CheckBox>(R.id.cb_add_to_calculate).isChecked = false
    }

    /**
     * Shown for any EmptyState. The positive button finishes the activity through navigateToLogin;
     * the negative one only closes the dialog.
     */
    private fun showConfirmDialog() {
        this.buildAlertDialog {
            setIconRes(R.drawable.ic_alert)
            setPositiveButton(android.R.string.yes) {
                navigateToLogin()
            }
            setNegativeButton(android.R.string.no) { }
        }.show()
    }

    private fun navigateToLogin() {
        finish()
    }


    /**
     * Starts the model, trade-in brand and province loads in one coroutine, in that order. It then
     * binds each LiveData to its handler with this activity as lifecycle owner, so updates arrive
     * only while the screen is at least started.
     */
    private fun observeViewModel() {
        launch {
            viewModel.getModelByBrand("Mitsubishi")
            viewModel.getBrandTradeIn()
            viewModel.getProvince()
        }
        viewModel.errorEventData.observe(this) { resource ->
            showErrorEvent(resource)
        }
        viewModel.vehicleListLive.observe(this) { resource ->
            handleModelsState(resource)
        }
        viewModel.varianceLive.observe(this) { resource ->
            handleVarianceState(resource)
        }
        viewModel.vehicleColorsLive.observe(this) { resource ->
            handleColorState(resource)
        }

        // Both this stream and vehicleColorsLive refill the same color adapter, so whichever emits
        // last decides the color list.
        viewModel.colorsLive.observe(this) { resource ->
            handleColorListState(resource)
        }
        viewModel.accessoriesLive.observe(this) { resource ->
            handleAccessoriesState(resource)
        }
        // Carries the selected accessories, separate from the full catalog in accessoriesLive.
        viewModel.selectedAccessoriesLive.observe(this) { selectedList ->
            handleSelectedAccessories(selectedList)
        }
        viewModel.pricePrediction.observe(this) { resource ->
            handleEstimateState(resource)
        }
        viewModel.creditInquiryLiveData.observe(this) { resource ->
            handleResultState(resource)
        }
    }

    /**
     * Shows the trade-in price estimate. On success it first applies the unavailable text, then
     * overwrites it with a min–max range and shows the box only when the minimum is above zero.
     * The minimum and prediction id are stored whenever data is present.
     */
    private fun handleEstimateState(resource: CreditSimulationViewModel.Resource<PricePredictionModel.Data>) {
        when (resource) {
            is CreditSimulationViewModel.Resource.ErrorState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_estimated_price).visibility = View.GONE
                showUnavailablePrice()
            }

            is CreditSimulationViewModel.Resource.LoadingState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                    View.VISIBLE
            }

            is CreditSimulationViewModel.Resource.SuccessState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE
                findViewById<LinearLayout>(R.id.layout_estimated_price).visibility = View.VISIBLE
                showUnavailablePrice()

                val data = resource.data
                if (data != null) {
                    // Example: a minimum of 55,000,000 and a maximum of 65,000,000 become two
                    // Rupiah strings joined by " - ".
                    val datas =
                        CurrencyFormatter.formatRupiah(data.data.minPrice.toInt()) + " - " + CurrencyFormatter.formatRupiah(
                            data.data.maxPrice.toInt()
                        )

                    if (data.data.minPrice > 0.0f) {
                        findViewById<TextView>(R.id.tv_estimated_price).text = (datas)
                        findViewById<CheckBox>(R.id.cb_add_to_calculate).visibility = View.VISIBLE
                    }


                    // Stored even when the minimum is zero or below, although the box then stays
                    // hidden and unchecked.
                    tradeInPrice = data.data.minPrice
                    predictionId = data.prediction_id
                }
            }

            is CreditSimulationViewModel.Resource.EmptyState -> showConfirmDialog()
        }
    }

    /**
     * On success, opens the result screen with the returned data and a snapshot of the form.
     * Loading and error states only toggle the progress bar.
     */
    private fun handleResultState(resource: CreditSimulationViewModel.Resource<out Parcelable>) {
        when (resource) {
            is CreditSimulationViewModel.Resource.ErrorState -> {
                // The form is left as it was, so the user can submit again.
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE
            }

            is CreditSimulationViewModel.Resource.LoadingState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                    View.VISIBLE
            }

            is CreditSimulationViewModel.Resource.SuccessState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE
                val simulationIntent =
                    Intent(this, SimulationResultActivity::class.java).apply {
                        putExtra("simulation_result", resource.data)
                        putExtra("car_data", resource.data)
                        val spinnerSelectModel =
                            findViewById<Spinner>(R.id.spinnerSelectModel)
                        val spinnerSelectVariance =
                            findViewById<Spinner>(R.id.spinnerSelectVariance)
                        if (spinnerSelectModel.selectedItemPosition != -1 && spinnerSelectVariance.selectedItemPosition != -1) {
                            // The later "car_data" value replaces the one put above. It holds the
                            // model name and the variance's string form joined by a space, or " -
                            // " when either spinner has no selection.
                            val carDataValue = carAdapter.getItem(spinnerSelectModel.selectedItemPosition)
                            val varianceDataValue = varianceAdapter.getItem(spinnerSelectVariance.selectedItemPosition)
                            putExtra("car_data","$carDataValue $varianceDataValue")
                        } else {
                            putExtra("car_data"," - ")
                        }
                        // Sends the price text as shown, grouping commas included.
                        putExtra("price", findViewById<EditText>(R.id.et_price).text.toString())
                        // Trade-in as an Int, or null before any prediction, sent alongside
                        // whether the box was checked.
                        putExtra("car_tradIn", tradeInPrice?.toInt())
                        putExtra(
                            "cek_tradIn",
                            findViewById<CheckBox>(R.id.cb_add_to_calculate).isChecked
                        )
                        putExtra("prediction_id", predictionId)
                    }



                startActivity(simulationIntent)
            }

            is CreditSimulationViewModel.Resource.EmptyState -> showConfirmDialog()
        }
    }

    /**
     * Rebuilds the model spinner. Success replaces modelList and the adapter together, with the
     * placeholder at 0 so that position p maps to modelList[p - 1]. An error empties modelList and
     * leaves the placeholder plus an "Empty" row.
     */
    private fun handleModelsState(resource: CreditSimulationViewModel.Resource<List<VehicleModel.VehicleData>>) {
        when (resource) {
            is CreditSimulationViewModel.Resource.ErrorState -> {
                carAdapter.clear()
                modelList.clear()
                carAdapter.add("Select Model")
                carAdapter.add("Empty")
                carAdapter.notifyDataSetChanged()

                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE
            }

            is CreditSimulationViewModel.Resource.LoadingState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                    View.VISIBLE
            }

            is CreditSimulationViewModel.Resource.SuccessState -> {
                val data = resource.data
                // A success with null data leaves both lists untouched.
                if (data != null) {
                    val vehicleList = data
                    carAdapter.clear()
                    modelList.clear()
                    modelList.addAll(vehicleList)
                    val modelName = vehicleList.map { it.model }
                    carAdapter.add("Select Model")
                    carAdapter.addAll(modelName)
                    carAdapter.notifyDataSetChanged()
                    findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                        View.GONE
                }
            }

            is CreditSimulationViewModel.Resource.EmptyState -> showConfirmDialog()
        }
    }

    /**
     * Rebuilds the variance spinner from the units of the chosen model and records the car id that
     * comes with them. An error leaves a placeholder and an "Empty" entry.
     */
    private fun handleVarianceState(resource: CreditSimulationViewModel.Resource<VehicleVarianceModel.VarianceData>) {
        when (resource) {
            is CreditSimulationViewModel.Resource.ErrorState -> {
                varianceAdapter.clear()
                // Zeros apart from the label mark this entry as a placeholder row.
                varianceAdapter.add(
                    VehicleVarianceModel.UnitData(
                        0,
                        "Select Variance",
                        0,
                        0
                    )
                )
                varianceAdapter.add(VehicleVarianceModel.UnitData(0, "Empty", 0, 0))
                findViewById<Spinner>(R.id.spinnerSelectVariance).setSelection(0)
                varianceAdapter.notifyDataSetChanged()

                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE
            }

            is CreditSimulationViewModel.Resource.LoadingState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                    View.VISIBLE
                // While variances load, the accessories list gets a fresh layout manager and the
                // same adapter again.
                findViewById<RecyclerView>(R.id.rv_selected_accessories).apply {
                    layoutManager = LinearLayoutManager(this@CreditSimulationActivity)
                    adapter = accessoriesAdapter
                }
            }

            is CreditSimulationViewModel.Resource.SuccessState -> {
                val data = resource.data
                if (data != null) {
                    val units = data.units
                    if (units != null) {
                        val unitNames = units.map { it.name }
                        varianceAdapter.clear()
                        varianceAdapter.add(
                            VehicleVarianceModel.UnitData(
                                0,
                                "Select Variance",
                                0,
                                0
                            )
                        )
                        // The selection goes back to the placeholder before the new units are
                        // appended behind it.
                        findViewById<Spinner>(R.id.spinnerSelectVariance).setSelection(0)
                        varianceAdapter.addAll(units)
                        varianceAdapter.notifyDataSetChanged()
                        findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                            View.GONE

                        // Set only when units is non-null, so a result without units keeps the
                        // previous car id.
                        carId = data.car_id
                    }
                }
            }

            is CreditSimulationViewModel.Resource.EmptyState -> showConfirmDialog()
        }
    }

    /**
     * Fills the color spinner from the variance's color list, showing each title behind the
     * placeholder. An error shows the placeholder and an "Empty" row.
     */
    private fun handleColorState(resource: CreditSimulationViewModel.Resource<List<VehicleVarianceModel.VehicleColor>>) {
        when (resource) {
            is CreditSimulationViewModel.Resource.ErrorState -> {
                colorAdapter.clear()
                colorAdapter.add("Select Color")
                colorAdapter.add("Empty")
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE
            }

            is CreditSimulationViewModel.Resource.LoadingState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                    View.VISIBLE
            }

            is CreditSimulationViewModel.Resource.SuccessState -> {
                val data = resource.data
                if (data != null) {
                    val vehicle = data
                    val vehicleColors = vehicle.map { it.title }
                    colorAdapter.clear()
                    colorAdapter.add("Select Color")
                    colorAdapter.addAll(vehicleColors)
                    colorAdapter.notifyDataSetChanged()
                    findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                        View.GONE
                }
            }

            is CreditSimulationViewModel.Resource.EmptyState -> showConfirmDialog()
        }
    }

    /**
     * Same handling as handleColorState, applied to the color list from colorsLive.
     */
    private fun handleColorListState(resource: CreditSimulationViewModel.Resource<List<VehicleColorModel.ColorData>>) {
        when (resource) {
            is CreditSimulationViewModel.Resource.ErrorState -> {
                colorAdapter.clear()
                colorAdapter.add("Select Color")
                colorAdapter.add("Empty")
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE
            }

            is CreditSimulationViewModel.Resource.LoadingState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                    View.VISIBLE
            }

            is CreditSimulationViewModel.Resource.SuccessState -> {
                val data = resource.data
                if (data != null) {
                    val vehicle = data
                    val vehicleColors = vehicle.map { it.title }
                    colorAdapter.clear()
                    colorAdapter.add("Select Color")
                    colorAdapter.addAll(vehicleColors)
                    colorAdapter.notifyDataSetChanged()
                    findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                        View.GONE
                }
            }

            is CreditSimulationViewModel.Resource.EmptyState -> showConfirmDialog()
        }
    }

    /**
     * Replaces the full accessory catalog on success. The previous list and its selection flags
     * are dropped, and nothing else is redrawn here.
     */
    private fun handleAccessoriesState(resource: CreditSimulationViewModel.Resource<List<VehicleAccessoriesModel.AccessoriesData>>) {
        when (resource) {
            is CreditSimulationViewModel.Resource.ErrorState -> {

                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE

            }

            is CreditSimulationViewModel.Resource.LoadingState -> {
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility =
                    View.VISIBLE
            }

            is CreditSimulationViewModel.Resource.SuccessState -> {
                val accessoriesData = resource.data
                if (accessoriesData != null) {
                    accessoriesList.clear()
                    accessoriesList.addAll(accessoriesData)
                }
                findViewById<ProgressBar>(R.id.pb_loading_credit_simulation).visibility = View.GONE

            }

            is CreditSimulationViewModel.Resource.EmptyState -> showConfirmDialog()
        }
    }

    /**
     * Applies a new accessory selection. It shows or hides the accessory section, copies each
     * isSelected flag into the catalog by id, and recomputes accessoriesTotal. If a price is
     * present, it then reruns recalculateCredit with the last chosen percentage.
     */
    private fun handleSelectedAccessories(selectedList: List<VehicleAccessoriesModel.AccessoriesData>?) {
        if (selectedList == null || selectedList.isEmpty()) {
            findViewById<RecyclerView>(R.id.rv_selected_accessories).visibility = View.GONE
            findViewById<TextView>(R.id.tv_title_accessories_prediction).visibility = View.GONE
            findViewById<TextView>(R.id.tv_accessories_price).visibility = View.GONE
            // With nothing selected, every catalog flag is cleared, so the dialog and the
            // submission see no selection.
            for (i in accessoriesList) {
                i.isSelected = false
            }
            accessoriesAdapter.submitList(emptyList())
            accessoriesTotal = 0

            val priceText = findViewById<EditText>(R.id.et_price).text
            if (priceText.isNotEmpty()) {
                // A price that does not parse as an Int ends the handler without recalculating.
                val v_int = priceText.toString().replace(",", "").toIntOrNull() ?: return
                val tradeIn = tradeInPrice ?: 0f
                recalculateCredit(
                    v_int,
                    accessoriesTotal,
                    tradeIn,
                    sliderPercentage
                )
            }
        } else {
            findViewById<RecyclerView>(R.id.rv_selected_accessories).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_title_accessories_prediction).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_accessories_price).visibility = View.VISIBLE

            // Matches by id across both lists, so each selected entry updates every catalog item
            // with its id; ids absent from the catalog are ignored.
            for (j in accessoriesList) {
                for (i in selectedList) {
                    if (j.id == i.id) {
                        j.isSelected = i.isSelected
                    }
                }
            }

            accessoriesAdapter.submitList(selectedList)
            // Example: accessories of 1,500,000 and 2,000,000 total 3,500,000, which the next
            // recalculation adds to the unit price.
            accessoriesTotal = selectedList.sumOf {
                it.price
            }
            findViewById<TextView>(R.id.tv_accessories_price).text =
                CurrencyFormatter.formatRupiah(accessoriesTotal)

            val priceText = findViewById<EditText>(R.id.et_price).text
            if (priceText.isNotEmpty()) {
                val v_int = priceText.toString().replace(",", "").toIntOrNull() ?: return
                val tradeIn = tradeInPrice ?: 0f
                recalculateCredit(
                    v_int,
                    accessoriesTotal,
                    tradeIn,
                    sliderPercentage
                )
            }
        }
    }

    /**
     * Wires every input: slider, typed percentage, accessory selection, back navigation, price
     * field, the three spinners and their placeholders, both dialogs, the trade-in box and the
     * submit button. Each price or percentage change ends in recalculateCredit.
     */
    private fun setupListeners() {
        findViewById<RangeSeekBar>(R.id.seekbar).setOnRangeChangedListener(object :
            OnRangeChangedListener {
            override fun onRangeChanged(
                view: RangeSeekBar?,
                leftValue: Float,
                rightValue: Float,
                isFromUser: Boolean
            ) {
            }

            override fun onStartTrackingTouch(
                view: RangeSeekBar?,
                isLeft: Boolean
            ) {
            }

            // Only the release of the thumb recalculates; dragging alone changes nothing here.
            override fun onStopTrackingTouch(
                view: RangeSeekBar?,
                isLeft: Boolean
            ) {
                if (view != null) {
                    // Formats the left thumb's progress with no decimals plus a percent sign, so
                    // 42.0 becomes "42%".
                    val formatParam = DecimalFormat("#").format(view.leftSeekBar.progress)
                        .plus("%")

                    // The float progress is truncated toward zero to get the stored percentage.
                    sliderPercentage = view.leftSeekBar.progress.toInt()
                    val priceText = findViewById<EditText>(R.id.et_price)
                    // Nothing is recalculated unless the price field passes validateNotEmpty.
                    if (priceText.validateNotEmpty("harga mobil tidak boleh kosong")) {
                        val v_int =
                            findViewById<EditText>(R.id.et_price).text.toString().replace(",", "")
                                .toDouble()
                        val cekTradeIn =
                            findViewById<CheckBox>(R.id.cb_add_to_calculate).isChecked
                        val tradeIn = tradeInPrice ?: 0f

                        if (cekTradeIn) {
                            // Each setText here runs the et_percentage watcher. When the value
                            // lies between the floor and 80, the watcher moves sliderPercentage to
                            // it and recalculates. The call below then recalculates again with
                            // sliderPercentage as it stands after that, so a slider under the
                            // floor ends at the floor.
                            if (sliderPercentage < downPaymentPercentage) {
                                findViewById<EditText>(R.id.et_percentage).setText("${downPaymentPercentage}%")
                            } else {
                                findViewById<EditText>(R.id.et_percentage).setText(formatParam)
                            }
                            recalculateCredit(
                                v_int.toInt(),
                                accessoriesTotal,
                                tradeIn,
                                sliderPercentage
                            )
                        } else {
                            // Without trade-in, the field takes the slider value and the
                            // recalculation ignores any trade-in estimate.
                            findViewById<EditText>(R.id.et_percentage).setText(formatParam)
                            recalculateCredit(
                                v_int.toInt(),
                                accessoriesTotal,
                                0f,
                                sliderPercentage
                            )
                        }
                    }
                }
            }
        })

        // Applies a typed percentage once a price exists. A value between the current floor and 80
        // moves the slider, becomes sliderPercentage and triggers a recalculation with the
        // selected accessories' total. Other values only show a toast.
        findViewById<EditText>(R.id.et_percentage).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    val priceText = findViewById<EditText>(R.id.et_price).text
                    if (priceText.isNotEmpty()) {
                        // The watcher detaches itself while it rewrites the field with a trailing
                        // percent sign, because setText would otherwise call it again. Both the
                        // normal path and the early return below re-attach it.
                        findViewById<EditText>(R.id.et_percentage).removeTextChangedListener(this)
                        val s_s = s.toString().replace("%", "").trim()
                        if (s_s != "") {
                            val s_int = s_s.toInt()
                            // With a floor of 30 set by a trade-in, 25 is refused and 45 accepted.
                            if (s_int in downPaymentPercentage..80) {
                                // Strips commas and spaces; a price that still fails to parse
                                // re-attaches the watcher and stops.
                                val v_int =
                                    findViewById<EditText>(R.id.et_price).text.toString()
                                        .replace(",", "")
                                        .replace(" ", "").toIntOrNull()
                                        ?: run { findViewById<EditText>(R.id.et_percentage).addTextChangedListener(this); return }
                                // Totals the catalog items flagged as selected rather than reading
                                // accessoriesTotal.
                                val insuranceData =
                                    accessoriesList.filter { it.isSelected }
                                val selectedAccessoriesTotal = insuranceData.sumOf {
                                    it.price
                                }
                                findViewById<RangeSeekBar>(R.id.seekbar).setProgress(s_s.toFloat())
                                sliderPercentage = s_s.toInt()
                                findViewById<EditText>(R.id.et_percentage).setText("${s_s}%")
                                val tradeIn = tradeInPrice ?: 0f
                                recalculateCredit(
                                    v_int,
                                    selectedAccessoriesTotal,
                                    tradeIn,
                                    sliderPercentage
                                )
                            } else {
                                showToast("Maaf minimal ${downPaymentPercentage} % dan Maksimal 80%")
                            }
                        } else {
                            showToast("Maaf tidak boleh kosong")
                        }
                        findViewById<EditText>(R.id.et_percentage).addTextChangedListener(this)
                    }
                }
            }
        })

        // Applies the typed value when the keyboard's Done action fires. A value inside floor..80
        // moves the slider and gets a percent sign, and that setText also runs the watcher above,
        // which recalculates. Returning true consumes every editor action, and the keyboard is
        // hidden only on Done.
        findViewById<EditText>(R.id.et_percentage).setOnEditorActionListener { _, actionId, event ->

            unnamed.Logger.log("cek event = $event")
            unnamed.Logger.log("cek event actionId = $actionId")

            if (actionId == EditorInfo.IME_ACTION_DONE) {
                val et_percentage = findViewById<EditText>(R.id.et_percentage).text
                if (et_percentage.isNotEmpty()) {
                    val s_s =
                        findViewById<EditText>(R.id.et_percentage).text.toString().replace("%", "")
                            .trim()
                    val s_int = s_s.toInt()
                    if (s_int in downPaymentPercentage..80) {
                        findViewById<RangeSeekBar>(R.id.seekbar).setProgress(s_s.toFloat())
                        findViewById<EditText>(R.id.et_percentage).setText("${s_s}%")
                    } else {
                        showToast("Maaf minimal ${downPaymentPercentage} % dan maksimal 80%")
                    }
                }
                hideKeyboard()
            }
            true
        }

        // Mirrors a tap in the accessory list into the catalog flag with the same id, then hands
        // the whole catalog to the view model. The shown selection and totals are updated from
        // selectedAccessoriesLive in handleSelectedAccessories.
        accessoriesAdapter.setOnSelectionListener { accessoryId, isSelected ->
            accessoriesList.forEachIndexed { index, item ->
                if (item.id == accessoryId) {
                    accessoriesList[index].isSelected = isSelected
                }
            }

            launch {
                viewModel.filterSelectedAccessories(accessoriesList)
            }
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            onBackClicked(it)
        }

        // Keeps the price field grouped with commas as the user types and recalculates on each
        // change that parses. An empty field only hides tv_nominal.
        findViewById<EditText>(R.id.et_price).addTextChangedListener(object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    findViewById<TextView>(R.id.tv_nominal).isVisible = true

                    // Detached while the formatted text is written back, because setText would
                    // call this watcher again. It is re-attached after the try block, whether
                    // parsing completes or a NumberFormatException is caught.
                    findViewById<EditText>(R.id.et_price).removeTextChangedListener(this)
                    try {
                        val originalString = s.toString()

                        // Commas are stripped before parsing, so typing a digit after "1,500,000"
                        // gives 15000001, shown again as "15,000,001".
                        val longval: Long = if (originalString.contains(",")) {
                            originalString.replace(",".toRegex(), "").toLong()
                        } else {
                            originalString.toLong()
                        }

                        // Locale.US fixes the grouping separator to a comma whatever the device
                        // locale, matching the comma stripping used elsewhere.
                        val formatter = NumberFormat.getInstance(Locale.US) as DecimalFormat
                        formatter.applyPattern("#,###,###,###")
                        val formattedString = formatter.format(longval)

                        // setting text after format to EditText
                        findViewById<EditText>(R.id.et_price).setText(formattedString)
                        // The cursor is moved to the end, since replacing the text would otherwise
                        // reset it.
                        findViewById<EditText>(R.id.et_price)
                            .setSelection(findViewById<EditText>(R.id.et_price).text.length)

                        // Prices above Int.MAX_VALUE (2,147,483,647) throw NumberFormatException
                        // here, land in the catch and skip the recalculation, while the field
                        // keeps the formatted text.
                        val v_int = formattedString.replace(",", "").toInt()

                        val tradeIn = (tradeInPrice ?: 0f)

                        recalculateCredit(
                            v_int,
                            accessoriesTotal,
                            tradeIn,
                            sliderPercentage
                        )
                    } catch (nfe: NumberFormatException) {
                        // Non-numeric input is caught here too, and the field keeps what was
                        // typed.
                        nfe.printStackTrace()
                    }

                    findViewById<EditText>(R.id.et_price).addTextChangedListener(this)
                } else {
                    findViewById<TextView>(R.id.tv_nominal).isVisible = false
                }
            }
        })

        // The placeholder text sits in place of the spinner; tapping it opens the spinner's
        // dropdown.
        findViewById<TextView>(R.id.tv_placeholder_model).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onSingleClick(view: View) {
                findViewById<Spinner>(R.id.spinnerSelectModel).performClick()
            }
        })

        // Choosing a real model starts the variance load, empties the colors, price and totals,
        // resets the percentage to 20, and swaps the placeholder for the spinner. Position 0
        // undoes the choice: placeholders return and variance, color, price and totals are
        // cleared.
        findViewById<Spinner>(R.id.spinnerSelectModel).onSpinnerItemSelected { position, _ ->
            if (position != 0) {
                varianceAdapter.clear()

                launch {
                    // The index is position - 1 because of the placeholder. getOrNull skips the
                    // load when the adapter holds the error rows and modelList is empty.
                    modelList.getOrNull(position - 1)?.let { viewModel.getVariance(it.model.orEmpty()) }
                }

                colorAdapter.clear()
                colorAdapter.add("Select Color")
                val et_price =
                    findViewById<EditText>(R.id.et_price).text
                // Clearing the price runs its watcher, which with empty text only hides
                // tv_nominal.
                et_price.clear()

                selectedModelId = position
                // Null when the spinner shows the error rows instead of loaded models.
                brandName = if (modelList.isNotEmpty()) modelList[position - 1].brand else null
                unnamed.Logger.log("cek position banner = $position")
                unnamed.Logger.log("cek brandName = $brandName")
                unnamed.Logger.log("cek brandName = $selectedModelId")
                findViewById<TextView>(R.id.tv_total_price).text = "Rp.0"

                findViewById<EditText>(R.id.et_total_down_payment).text.clear()
                findViewById<TextView>(R.id.tv_placeholder_model).visibility = View.GONE
                findViewById<Spinner>(R.id.spinnerSelectModel).visibility = View.VISIBLE

                // The field, the seek bar and the percentage the sums use go back to 20%: this
                // setText runs the percentage watcher, which does nothing while et_price is empty.
                sliderPercentage = 20
                findViewById<RangeSeekBar>(R.id.seekbar).setProgress(20f)
                findViewById<EditText>(R.id.et_percentage).setText("20%")


            } else {
                findViewById<TextView>(R.id.tv_placeholder_model).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_placeholder_variance).visibility = View.VISIBLE
                findViewById<Spinner>(R.id.spinnerSelectModel).visibility = View.INVISIBLE

                varianceAdapter.clear()
                colorAdapter.clear()
                findViewById<EditText>(R.id.et_price).setText(null)
                findViewById<Spinner>(R.id.spinnerSelectVariance).setSelection(0)
                val et_price =
                    findViewById<EditText>(R.id.et_price).text
                et_price.clear()
                findViewById<EditText>(R.id.et_total_down_payment).text.clear()
                findViewById<TextView>(R.id.tv_total_price).text = "Rp.0"

                unnamed.Logger.log("cek position banner = $position")
            }
        }

        findViewById<TextView>(R.id.tv_placeholder_variance).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onSingleClick(view: View) {
                findViewById<Spinner>(R.id.spinnerSelectVariance).performClick()
            }
        })

        // Choosing a variance requests its colors, passing the model name and the variance entry
        // as strings. It then writes the variance price into the price field, which triggers
        // formatting and a recalculation.
        findViewById<Spinner>(R.id.spinnerSelectVariance).onSpinnerItemSelected { position, _ ->
            if (position != 0) {
                colorAdapter.clear()
                // selectedItemPosition is -1 only when the model spinner has no selection at all.
                if (findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition >= 0) {
                    viewModel.getColorCreditSimulation(
                        carAdapter.getItem(findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition)
                            .toString(),
                        varianceAdapter.getItem(position).toString()
                    )
                } else {
                    showToast("Pilih model terlebih dahulu")
                }

                findViewById<TextView>(R.id.tv_placeholder_variance).visibility = View.GONE
                findViewById<Spinner>(R.id.spinnerSelectVariance).visibility = View.VISIBLE

                // Writing "0" first means a variance with no price still replaces the previous
                // price. A non-null price is then truncated to a whole number, so 250000000.0
                // becomes "250000000", which the price watcher groups.
                findViewById<EditText>(R.id.et_price).setText("0")
                varianceAdapter.getItem(position)?.price?.let {
                    findViewById<EditText>(R.id.et_price).setText(
                        it.toInt()
                            .toString()
                    )
                }
            } else {
                findViewById<TextView>(R.id.tv_placeholder_variance).visibility = View.VISIBLE
                findViewById<Spinner>(R.id.spinnerSelectVariance).visibility = View.INVISIBLE
            }
        }

        findViewById<TextView>(R.id.tv_placeholder_color).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onSingleClick(view: View) {
                findViewById<Spinner>(R.id.spinnerSelectColor).performClick()
            }
        })

        // Here the color choice only swaps placeholder and spinner visibility; the submission
        // reads the spinner directly.
        findViewById<Spinner>(R.id.spinnerSelectColor).onSpinnerItemSelected { position, name ->
            if (position != 0) {
                findViewById<TextView>(R.id.tv_placeholder_color).visibility = View.GONE
                findViewById<Spinner>(R.id.spinnerSelectColor).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_placeholder_color).visibility = View.VISIBLE
                findViewById<Spinner>(R.id.spinnerSelectColor).visibility = View.INVISIBLE
            }
        }

        findViewById<Button>(R.id.btn_accessories).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onSingleClick(view: View) {
                // Passes the full catalog, selection flags included, to the dialog under the key
                // "ListAccessoriesDialog".
                AccessoriesDialog.newInstance(
                    bundleOf("ListAccessoriesDialog" to accessoriesList)
                ).show(
                    supportFragmentManager, "Accessories"
                )
            }
        })

        findViewById<Button>(R.id.btn_trade_in).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onSingleClick(view: View) {
                // A new dialog instance is shown on each tap, and the trade-in event is logged.
                val tradeInVehicleDialog = TradeInVehicleDialog()
                tradeInVehicleDialog.show(supportFragmentManager, "Trade In")
                trackEvent("Credit Simulation (Trade In)") { }
            }
        })

        // Routes every state change of the box to the trade-in handler, including changes made in
        // code by showUnavailablePrice and onAddToCalculateChanged.
        findViewById<CheckBox>(R.id.cb_add_to_calculate).setOnCheckedChangeListener { buttonView, isChecked ->
            onAddToCalculateChanged(
                buttonView,
                isChecked
            )
        }

        // Checks the form in screen order and shows one toast for the first problem. If every
        // check passes, it builds the inquiry from stored state, submits it in a coroutine and
        // logs the calculation.
        findViewById<Button>(R.id.btn_submit_credit_simulation).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onSingleClick(view: View) {
                // The prediction id counts as an offer only while the trade-in box is checked.
                val carOfferId: Int? = if (findViewById<CheckBox>(R.id.cb_add_to_calculate).isChecked) {
                    predictionId
                } else {
                    null
                }

                // Position 0 is each spinner's placeholder and -1 means no selection, so both
                // count as missing.
                if (findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition <= 0) {
                    showToast("Pilih model terlebih dahulu")
                } else if (findViewById<Spinner>(R.id.spinnerSelectVariance).selectedItemPosition <= 0) {
                    showToast("Pilih variant terlebih dahulu")
                } else if (findViewById<Spinner>(R.id.spinnerSelectColor).selectedItemPosition <= 0) {
                    showToast("Pilih warna  terlebih dahulu")
                } else if (findViewById<EditText>(R.id.et_price).text.isEmpty()) {
                    showToast("Harga Mobil tidak boleh kosong")
                } else if (findViewById<EditText>(R.id.et_percentage).text.toString().replace("%", "")
                        .trim().isEmpty()
                ) {
                    showToast("Presentasi down payment tidak boleh kosong")
                } else {
                    val carName =
                        carAdapter.getItem(findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition)

                    val variant =
                        varianceAdapter.getItem(
                            findViewById<Spinner>(R.id.spinnerSelectVariance).selectedItemPosition
                        )
                    val color = colorAdapter.getItem(
                        findViewById<Spinner>(R.id.spinnerSelectColor).selectedItemPosition
                    )

                    val insuranceData =
                        accessoriesList.filter { it.isSelected }
                    val accessories = insuranceData.map {
                        it.id
                    }
                    // The price must parse as an Int after removing commas; otherwise a toast is
                    // shown and nothing is sent.
                    val price =
                        findViewById<EditText>(R.id.et_price).text.toString().replace(",", "").toIntOrNull()
                            ?: run { showToast("Harga Mobil tidak valid"); return }
                    val tradeIn =
                        if (findViewById<CheckBox>(R.id.cb_add_to_calculate).isChecked) tradeInPrice ?: 0f else 0f
                    // Recomputes the selected accessories' total from the catalog flags; it is 0
                    // when none are flagged.
                    val totalAccessories = if (accessories.isNotEmpty()) {
                        accessoriesList.filter { it.isSelected }.sumOf {
                            it.price
                        }
                    } else {
                        0
                    }
                    // First checked tenor in months, or 0 when the user cleared every choice.
                    val tenor = tenorList.filter { it.isChecked }.let {
                        if (it.isNotEmpty()) {
                            it[0].value
                        } else {
                            0
                        }
                    }

                    // The unit price comes from the last recalculation, the percentage is the last
                    // slider or typed value, and accessories go as comma-joined ids. carId from
                    // the variance load, brandName from the model choice, and the model and color
                    // names must all be non-null by this point.
                    val creditInquiryParam = PostCreditInquiry(
                        carId!!,
                        carOfferId,
                        brandName!!,
                        carName!!,
                        variant?.name ?: "",
                        color!!,
                        accessories.joinToString(","),
                        unitPrice,
                        totalAccessories,
                        tenor,
                        sliderPercentage,
                        ""
                    )

                    // Sent asynchronously; handleResultState handles the outcome from
                    // creditInquiryLiveData.
                    launch {
                        viewModel.submitCreditSimulation(creditInquiryParam)
                    }

                    // Logged right after launching, without waiting for the submission's result.
                    trackCalculateEvent(
                        carName,
                        variant?.name ?: "",
                        color,
                        accessories.joinToString(","),
                        tenor.toString()
                    )
                }
            }
        })
    }
}
