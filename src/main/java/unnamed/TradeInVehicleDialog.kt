/*
 * Lets a user describe a trade-in vehicle through a chain of spinners and sends the chosen values
 * as a PostPriceProduction for a price. onViewCreated builds one ArrayAdapter per spinner,
 * registers LiveData observers that refill those adapters from the view model's Resource states,
 * and then wires the spinner and click listeners. Choosing a brand, model or province hands the
 * position to brandSelected, modelSelected or provinceSelected in a coroutine. Choosing a variant
 * requests trade years, and choosing a year requests trade colors. Every list keeps a placeholder
 * at index 0, and resetting a spinner to 0 empties the lists that depend on it. Parallel id lists
 * stay index-aligned with five adapters, so submit reads a name and its id at the same position.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.Observer
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostPriceProduction
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import timber.log.Timber

/**
 * A second name for TradeInVehicleDialog. Both names denote the same class, so references, casts
 * and instances through either name are interchangeable.
 */
typealias TradeInKendaraanDialog = TradeInVehicleDialog

/**
 * The adapters are reassigned on every onViewCreated. The id lists live as long as the fragment
 * instance and are reset only by the observers and by the position-0 branches of the listeners.
 */
class TradeInVehicleDialog : BaseDialogFragment(){

    /**
     * The credit simulation screen's own view model, so the predicted price reaches that screen.
     */
    private val viewModel: CreditSimulationViewModel by lazy {
        // Built on first access, which happens during onViewCreated, so requireActivity only runs
        // once the fragment is attached. The activity, its viewModelStore and its creation extras
        // are passed as lambdas, so they are read only when the factory invokes them.
        TradeInViewModelFactory(this, TradeInActivityViewModelProvider(this)(), { requireActivity() },
            { requireActivity().viewModelStore }, { requireActivity().defaultViewModelCreationExtras })()
    }

    /**
     * Assigned in setupAdapters. Reading any of these lateinit adapters before onViewCreated has
     * run throws UninitializedPropertyAccessException.
     */
    private lateinit var adapterYear : ArrayAdapter<String>
    /**
     * Filled once by loadTransmissions and never touched by an observer. It has no id list,
     * because submit maps its text straight to a code.
     */
    private lateinit var adapterTransmission : ArrayAdapter<String>
    private lateinit var adapterBrand : ArrayAdapter<String>
    private lateinit var adapterVariant : ArrayAdapter<String>
    private lateinit var adapterModel : ArrayAdapter<String>
    /**
     * Filled only by the citiesLive observer. It is emptied when the province spinner returns to
     * position 0.
     */
    private lateinit var adapterCities: ArrayAdapter<String>
    /**
     * Written by two observers, tradeColorsLive (from color) and colorsLive (from title), so
     * whichever emits last decides the items. Colors have no id list.
     */
    private lateinit var adapterColorTradeIn : ArrayAdapter<String>
    /**
     * Filled by the placesLive observer from provinceName. The matching provinceIds list is filled
     * in the same order.
     */
    private lateinit var adapterProvince : ArrayAdapter<String>

    // Ids are index-aligned with the items of the matching adapters
    private val modelIds = ArrayList<String>()
    /**
     * Index 0 holds the same placeholder text as the adapter, so adapter position n and
     * brandIds[n] describe the same brand. After an error, index 1 is the text Empty rather than
     * an id.
     */
    private val brandIds = ArrayList<String>()
    /**
     * Cleared together with adapterVariant in every reset branch, so neither list can outgrow the
     * other.
     */
    private val variantIds = ArrayList<String>()
    /**
     * Receives provinceId values as they arrive, without the toString call that the other id lists
     * apply.
     */
    private val provinceIds = ArrayList<String>()
    /**
     * Cleared with adapterCities both in the cities observer and in the province reset branch.
     */
    private val cityIds = ArrayList<String>()
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflates without attaching to the container. Every later requireView().findViewById call
        // searches this tree.
        return inflater.inflate(R.layout.trade_in_vehicle, container, false)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes a fixed key and value into the saved state before delegating to super. Nothing in
        // this file reads the value back.
        val WORKAROUND_FOR_BUG_19917_KEY = "WORKAROUND_FOR_BUG_19917_KEY"
        val WORKAROUND_FOR_BUG_19917_VALUE = "WORKAROUND_FOR_BUG_19917_VALUE"
        outState.putString(WORKAROUND_FOR_BUG_19917_KEY, WORKAROUND_FOR_BUG_19917_VALUE)
        super.onSaveInstanceState(outState)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order is required: observers and listeners touch the lateinit adapters, so setupAdapters
        // runs first. Listeners come last so their first spinner callbacks find adapters and id
        // lists already in place.
        setupAdapters()
        observeViewModel()
        setupListeners()

    }


    private fun observeViewModel() {
        // Every observer maps Resource states in a similar way. LoadingState shows the shared
        // progress bar, and ErrorState replaces the list with its placeholder plus the text Empty.
        // SuccessState rebuilds the list with the placeholder at index 0 followed by the returned
        // items. One bar serves every request, so the first request to finish can hide it while
        // another is still loading.
        viewModel.brandMrpLive.observe(viewLifecycleOwner, Observer {
            it.let {
                when(it)
                {
                    is CreditSimulationViewModel.Resource.ErrorState -> {
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
                        // The brand observer is the only one in this file that passes the
                        // ErrorState message on to showErrorMessage.
                        showErrorMessage(it.message)
                        // Adding the placeholder plus Empty to both the adapter and brandIds keeps
                        // them the same length, two entries each.
                        adapterBrand.clear()
                        adapterBrand.add("Select Brand")
                        adapterBrand.add("Empty")
                        brandIds.clear()
                        brandIds.add("Select Brand")
                        brandIds.add("Empty")
                        adapterBrand.notifyDataSetChanged()
                    }
                    is CreditSimulationViewModel.Resource.LoadingState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.VISIBLE
                    }
                    is CreditSimulationViewModel.Resource.SuccessState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
                        // A null payload leaves the old brand list in place. A non-null but empty
                        // payload resets the list to the lone placeholder.
                        it.data?.let {data->
                            adapterBrand.clear()
                            brandIds.clear()
                            adapterBrand.add("Select Brand")
                            brandIds.add("Select Brand")
                            // Example: brands with ids 3 and 7 give adapter items [Select Brand,
                            // first name, second name] and brandIds [Select Brand, 3, 7], so
                            // positions 1 and 2 line up with their ids.
                            val token = data.map{it.brandName}
                            val idBrand = data.map { it.brandId.toString() }
                            brandIds.addAll(idBrand)
                            adapterBrand.addAll(token)
                            adapterBrand.notifyDataSetChanged()
                        }

                    }
                    is CreditSimulationViewModel.Resource.EmptyState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
                    }
                }
            }
        })

        // Same state mapping for models, but ErrorState here hides the bar without showing any
        // message.
        viewModel.modelMrpLive.observe(viewLifecycleOwner, Observer {
            it.let {
                when(it)
                {
                    is CreditSimulationViewModel.Resource.ErrorState -> {
                        adapterModel.clear()
                        modelIds.clear()
                        adapterModel.add("Select Model")
                        adapterModel.add("Empty")
                        modelIds.add("Select Model")
                        modelIds.add("Empty")
                        adapterModel.notifyDataSetChanged()
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE

                    }
                    is CreditSimulationViewModel.Resource.LoadingState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.VISIBLE

                    }
                    is CreditSimulationViewModel.Resource.SuccessState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE

                        it.data?.let { data ->
                            if (data.isNotEmpty()){
                                adapterModel.clear()
                                modelIds.clear()
                                adapterModel.add("Select Model")
                                modelIds.add("Select Model")
                                val token = data.map{it.modelName}
                                val idToken = data.map { it.modelId.toString() }
                                adapterModel.addAll(token)
                                modelIds.addAll(idToken)
                                adapterModel.notifyDataSetChanged()
                            }

                        }

                    }
                    is CreditSimulationViewModel.Resource.EmptyState ->{

                    }
                }
            }
        })

        // Variants use the name and id fields, and their ErrorState shows the placeholder plus
        // Empty in both lists.
        viewModel.variantMrpLive.observe(viewLifecycleOwner, Observer {
            it.let {
                when(it)
                {
                    is CreditSimulationViewModel.Resource.ErrorState -> {
                        adapterVariant.clear()
                        adapterVariant.add("Select Variant")
                        adapterVariant.add("Empty")
                        variantIds.clear()
                        variantIds.add("Select Variant")
                        variantIds.add("Empty")

                        adapterVariant.notifyDataSetChanged()

                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE


                    }
                    is CreditSimulationViewModel.Resource.LoadingState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.VISIBLE

                    }
                    is CreditSimulationViewModel.Resource.SuccessState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
                        // A null payload changes nothing. A non-null payload, even an empty one,
                        // resets both lists to the placeholder before adding names and ids in the
                        // same order.
                        it.data?.let {data->
                            adapterVariant.clear()
                            adapterVariant.add("Select Variant")
                            variantIds.clear()
                            variantIds.add("Select Variant")
                            val token = data.map{it.name}
                            val idVariant = data.map { it.id.toString() }
                            adapterVariant.addAll(token)
                            variantIds.addAll(idVariant)
                            adapterVariant.notifyDataSetChanged()
                        }

                    }
                    is CreditSimulationViewModel.Resource.EmptyState ->{

                    }
                }
            }
        })

        // Years have no id list. The year text itself is sent to getTradeColor and later parsed
        // with toInt at submit.
        viewModel.tradeYearsLive.observe(viewLifecycleOwner, Observer {
            it.let {
                when(it)
                {
                    is CreditSimulationViewModel.Resource.ErrorState -> {
                        // This branch has no explicit notifyDataSetChanged call, but ArrayAdapter
                        // notifies on each clear and add by default, so the spinner still
                        // refreshes.
                        adapterYear.clear()
                        adapterYear.add("Select Year")
                        adapterYear.add("Empty")
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE

                    }
                    is CreditSimulationViewModel.Resource.LoadingState ->{

                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.VISIBLE

                    }
                    is CreditSimulationViewModel.Resource.SuccessState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE

                        // An empty year list is ignored and leaves the years shown before.
                        it.data?.let {data ->
                            if (data.isNotEmpty()) {
                                adapterYear.clear()
                                adapterYear.add("Select Year")
                                // Each year becomes its string form; for example, 2018 becomes the
                                // item 2018, which submit parses back to an Int.
                                val token = data.map{it.year.toString()}
                                adapterYear.addAll(token)
                                adapterYear.notifyDataSetChanged()
                            }
                        }
                    }
                    is CreditSimulationViewModel.Resource.EmptyState ->{

                    }
                }
            }
        })

        // Fills the color list from each item's color field, after a year has been chosen.
        viewModel.tradeColorsLive.observe(viewLifecycleOwner, Observer {
            it.let {
                when(it)
                {
                    is CreditSimulationViewModel.Resource.ErrorState -> {
                        adapterColorTradeIn.clear()
                        adapterColorTradeIn.add("Select Color")
                        adapterColorTradeIn.add("Empty")
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE

                    }
                    is CreditSimulationViewModel.Resource.LoadingState ->{

                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.VISIBLE


                    }
                    is CreditSimulationViewModel.Resource.SuccessState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE

                        // A null payload keeps the old colors. A non-null payload replaces them,
                        // leaving only the placeholder if it is empty.
                        it.data?.let {data->
                            adapterColorTradeIn.clear()
                            adapterColorTradeIn.add("Select Color")
                            val token = data.map{it.color}
                            adapterColorTradeIn.addAll(token)
                            adapterColorTradeIn.notifyDataSetChanged()
                        }

                    }
                    is CreditSimulationViewModel.Resource.EmptyState ->{

                    }
                }
            }
        })

        // Writes the same adapterColorTradeIn as tradeColorsLive, but takes the text from title.
        viewModel.colorsLive.observe(viewLifecycleOwner, Observer {
            it.let {
                when(it)
                {
                    is CreditSimulationViewModel.Resource.ErrorState -> {
                        adapterColorTradeIn.clear()
                        adapterColorTradeIn.add("Select Color")
                        adapterColorTradeIn.add("Empty")
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE

                    }
                    is CreditSimulationViewModel.Resource.LoadingState ->{
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.VISIBLE

                    }
                    is CreditSimulationViewModel.Resource.SuccessState -> {
                        // Here the bar is hidden only inside the non-null branch, so a
                        // SuccessState with null data leaves it visible.
                        it.data?.let {data->
                            val token = data.map { it.title }
                            adapterColorTradeIn.clear()
                            adapterColorTradeIn.add("Select Color")
                            adapterColorTradeIn.addAll(token)
                            adapterColorTradeIn.notifyDataSetChanged()
                            requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
                        }
                    }
                    is CreditSimulationViewModel.Resource.EmptyState ->{

                    }
                }
            }
        })

        // Feeds the province spinner. Its items are requested by getProvince from setupAdapters
        // and loadCities.
        viewModel.placesLive.observe(viewLifecycleOwner, Observer {
            it.let {
                when(it)
                {
                    is CreditSimulationViewModel.Resource.ErrorState -> {
                        adapterProvince.clear()
                        adapterProvince.add("Select Province")
                        adapterProvince.add("Empty")
                        provinceIds.clear()
                        provinceIds.add("Select Province")
                        provinceIds.add("Empty")
                        adapterProvince.notifyDataSetChanged()
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE

                    }
                    is CreditSimulationViewModel.Resource.LoadingState -> {

                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.VISIBLE


                    }
                    is CreditSimulationViewModel.Resource.SuccessState -> {

                        // The bar is hidden only for a non-empty list. An empty or null province
                        // SuccessState leaves both the list and the bar as they were.
                        it.data?.let { data ->
                            if (data.isNotEmpty()){
                                adapterProvince.clear()
                                adapterProvince.add("Select Province")
                                provinceIds.clear()
                                provinceIds.add("Select Province")
                                requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE

                                val token = data.map{it.provinceName}
                                // provinceId values go in unconverted, in the same order as the
                                // names, so position n of the spinner matches provinceIds[n].
                                val idToken = data.map { it.provinceId }
                                adapterProvince.addAll(token)
                                provinceIds.addAll(idToken)
                                adapterProvince.notifyDataSetChanged()
                            }

                        }

                    }
                    is CreditSimulationViewModel.Resource.EmptyState -> {

                    }
                }
            }
        })

        // Cities arrive nested in data.cities. This is the only observer that hides the bar on
        // EmptyState.
        viewModel.citiesLive.observe(viewLifecycleOwner, Observer {
            it.let {
                when(it)
                {
                    is CreditSimulationViewModel.Resource.ErrorState -> {
                        adapterCities.clear()
                        adapterCities.add("Select City")
                        adapterCities.add("Empty")
                        cityIds.clear()
                        cityIds.add("Select City")
                        cityIds.add("Empty")
                        adapterCities.notifyDataSetChanged()
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
                    }
                    is CreditSimulationViewModel.Resource.LoadingState -> {
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.VISIBLE
                    }
                    is CreditSimulationViewModel.Resource.EmptyState -> {
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
                    }
                    is CreditSimulationViewModel.Resource.SuccessState -> {
                        requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
                        // The list is cleared before the null and empty checks. A SuccessState
                        // with no cities therefore leaves only the placeholder, which the submit
                        // check rejects at position 0.
                        adapterCities.clear()
                        adapterCities.add("Select City")
                        cityIds.clear()
                        cityIds.add("Select City")
                        it.data?.let { data ->
                            data.cities?.let { list ->
                                if (list.isNotEmpty()){
                                    val cities = list.map{it.name}
                                    // City ids are converted with toString, so cityIds stays a
                                    // list of strings aligned with the city names.
                                    val idCities = list.map { it.id.toString() }
                                    adapterCities.addAll(cities)
                                    cityIds.addAll(idCities)
                                    adapterCities.notifyDataSetChanged()
                                    requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.GONE
                                }
                            }
                        }

                    }
                }
            }
        })

        // General error events go to handleError, separately from the per-list ErrorState handling
        // above.
        viewModel.errorEventData.observe(viewLifecycleOwner) {
            handleError(it)
        }

    }

    /**
     * Creates each adapter with the platform dropdown item layout and its text1 view, then
     * attaches it to its spinner. Adapters start empty until an observer or loadTransmissions
     * fills them.
     */
    private fun setupAdapters() {
        adapterBrand = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item,  android.R.id.text1)
        requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).adapter = adapterBrand

        adapterModel = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item,  android.R.id.text1)
        requireView().findViewById<Spinner>(R.id.spinnerSelectModel).adapter = adapterModel

        adapterVariant = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item,  android.R.id.text1)
        requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).adapter = adapterVariant

        adapterYear = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item,  android.R.id.text1)
        requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).adapter = adapterYear

        adapterTransmission = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item,  android.R.id.text1)
        requireView().findViewById<Spinner>(R.id.spinnerSelectTransmisi).adapter = adapterTransmission

        adapterColorTradeIn = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item,  android.R.id.text1)
        requireView().findViewById<Spinner>(R.id.spinnerSelectWarnaKendaraan).adapter = adapterColorTradeIn

        adapterProvince = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item,  android.R.id.text1)
        requireView().findViewById<Spinner>(R.id.spinnerSelectProvinsi).adapter = adapterProvince

        adapterCities = ArrayAdapter<String>(requireContext(), android.R.layout.simple_spinner_dropdown_item,  android.R.id.text1)
        requireView().findViewById<Spinner>(R.id.spinnerSelectKota).adapter = adapterCities

        // Requests provinces right away. loadCities below makes the same getProvince call, so each
        // view creation issues it twice.
        launch {
            viewModel.getProvince()
        }

        // Only the transmission list is filled locally; every other list waits for an observer.
        loadTransmissions()
        loadCities()
        // Leaves the year list empty until a variant selection triggers getTradeYear.
        adapterYear.clear()
    }

    /**
     * Each field follows one pattern. A placeholder TextView opens its spinner with performClick,
     * and the spinner callback shows the spinner for a real item or hides it behind the
     * placeholder at position 0. INVISIBLE, unlike GONE, keeps the spinner's space in the layout.
     */
    private fun setupListeners() {
        requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                // The close event is logged before dismiss, while the fragment is still attached.
                logEvent("Credit Simulation (Trade In) - Close",TradeInPageLogEventSetter)
                dismiss()
            }
        })

        requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_brand).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).performClick()
            }
        })
        val spinnerBrand = requireView().findViewById<Spinner>(R.id.spinnerSelectBrand)
        // Position 0 is the placeholder, so any other position is treated as a real brand.
        spinnerBrand.onSpinnerItemSelected { position,_ ->
            if(position !=0){
                // brandSelected gets the spinner position, which indexes both adapterBrand and
                // brandIds.
                launch {
                    brandSelected(position)
                }
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_brand).visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).visibility = View.VISIBLE
            }else{
                requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_brand).visibility = View.VISIBLE
                // Clearing model and variant adapters together with their id lists keeps each pair
                // the same size. setSelection(0) then puts the emptied spinners back at the first
                // position.
                adapterModel.clear()
                adapterVariant.clear()
                modelIds.clear()
                variantIds.clear()
                requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).setSelection(0)
                requireView().findViewById<Spinner>(R.id.spinnerSelectModel).setSelection(0)
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_model).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_variant).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_model).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                requireView().findViewById<Spinner>(R.id.spinnerSelectModel).performClick()
            }
        })
        val spinnerModel = requireView().findViewById<Spinner>(R.id.spinnerSelectModel)
        // Same pattern for models; a real selection is handed to modelSelected by position.
        spinnerModel.onSpinnerItemSelected { position,_ ->
            if(position !=0){
                launch {
                    modelSelected(position)
                }
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_model).visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.spinnerSelectModel).visibility = View.VISIBLE

            }else{
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_model).visibility = View.VISIBLE
                requireView().findViewById<Spinner>(R.id.spinnerSelectModel).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_model).visibility = View.VISIBLE
                // Resets what depends on the model: variants with their ids, and years. The color
                // list is not cleared in this branch.
                adapterVariant.clear()
                variantIds.clear()
                adapterYear.clear()
                requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).setSelection(0)
                requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).setSelection(0)
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_variant).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_variant).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).performClick()
            }
        })

        val spinnerVariant = requireView().findViewById<Spinner>(R.id.spinnerSelectVariant)
        // A real variant selection requests years directly, without a coroutine.
        spinnerVariant.onSpinnerItemSelected { position,_ ->
            if(position !=0){
                // Brand, model and variant are sent as display names read from the adapters at the
                // current selections, not as ids. For example, positions 2, 1 and 3 send item 2 of
                // adapterBrand, item 1 of adapterModel and item 3 of adapterVariant.
                viewModel.getTradeYear(adapterBrand.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).selectedItemPosition).toString(),adapterModel.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition).toString(),adapterVariant.getItem(position).toString())
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_variant).visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).visibility = View.VISIBLE
            } else{
                // Years and colors depend on the variant, so both lists are emptied and their
                // spinners sent back to position 0.
                adapterYear.clear()
                adapterColorTradeIn.clear()
                requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).setSelection(0)
                requireView().findViewById<Spinner>(R.id.spinnerSelectWarnaKendaraan).setSelection(0)
                requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_variant).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_tahun_pembuatan).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).performClick()
            }
        })
        requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).onSpinnerItemSelected { position,_ ->
            if (position < 1) {
                // At position 0, an unset brand, model or variant only produces a warning toast.
                // With all three set, the color list is emptied, because colors depend on the
                // year.
                if (requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).selectedItemPosition < 1
                    || requireView().findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition < 1
                    || requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).selectedItemPosition < 1) {
                    Toast.makeText(
                        requireActivity(),
                        "Pilih brand , model , varian  terlebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    adapterColorTradeIn.clear()
                }
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_tahun_pembuatan).visibility = View.VISIBLE
                requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).visibility = View.INVISIBLE
            } else {
                // Colors are cleared before the prerequisite check, so even a refused request
                // leaves the color list empty and its spinner at position 0.
                adapterColorTradeIn.clear()
                requireView().findViewById<Spinner>(R.id.spinnerSelectWarnaKendaraan).setSelection(0)

                if (requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).selectedItemPosition < 1
                    || requireView().findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition < 1
                    || requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).selectedItemPosition < 1) {
                    Toast.makeText(
                        requireActivity(),
                        "Pilih brand , model , varian  terlebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                // Sends the year as its displayed string, for example the item 2018, together with
                // the brand, model and variant names.
                viewModel.getTradeColor(adapterBrand.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).selectedItemPosition).toString(), adapterModel.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition).toString(), adapterVariant.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).selectedItemPosition).toString(),adapterYear.getItem(position).toString())
                }
                // Unlike the other fields, the chosen year is shown by copying its text into the
                // placeholder, and the spinner stays INVISIBLE after a real selection.
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_tahun_pembuatan).text = adapterYear.getItem(position).toString()
                requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_tahun_pembuatan).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_transmission).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                requireView().findViewById<Spinner>(R.id.spinnerSelectTransmisi).performClick()
            }
        })
        val spinnerTransmission = requireView().findViewById<Spinner>(R.id.spinnerSelectTransmisi)
        // Only toggles visibility. The chosen transmission is read from the adapter at submit
        // time.
        spinnerTransmission.onSpinnerItemSelected { position,_ ->
            if(position !=0){
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_transmission).visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.spinnerSelectTransmisi).visibility = View.VISIBLE
            }else{
                requireView().findViewById<Spinner>(R.id.spinnerSelectTransmisi).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_transmission).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_provinsi).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                requireView().findViewById<Spinner>(R.id.spinnerSelectProvinsi).performClick()
            }
        })

        val spinnerProvince = requireView().findViewById<Spinner>(R.id.spinnerSelectProvinsi)
        // A real province is handed to provinceSelected by position, which indexes both
        // adapterProvince and provinceIds.
        spinnerProvince.onSpinnerItemSelected {position,_ ->
            if(position !=0){
                launch {
                    provinceSelected(position)
                }
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_provinsi).visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.spinnerSelectProvinsi).visibility = View.VISIBLE
            }else{
                requireView().findViewById<Spinner>(R.id.spinnerSelectProvinsi).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_provinsi).visibility = View.VISIBLE
                // Cities depend on the province, so the city list and cityIds are emptied together
                // and the city spinner returns to position 0.
                adapterCities.clear()
                cityIds.clear()
                requireView().findViewById<Spinner>(R.id.spinnerSelectKota).setSelection(0)
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_kota).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_warna).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                requireView().findViewById<Spinner>(R.id.spinnerSelectWarnaKendaraan).performClick()
            }
        })
        val spinnerColor = requireView().findViewById<Spinner>(R.id.spinnerSelectWarnaKendaraan)
        // Only toggles visibility. The color text is read at submit time, and colors carry no id.
        spinnerColor.onSpinnerItemSelected { position,_ ->
            if(position !=0){
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_warna).visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.spinnerSelectWarnaKendaraan).visibility = View.VISIBLE
            }else{
                requireView().findViewById<Spinner>(R.id.spinnerSelectWarnaKendaraan).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_warna).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_kota).setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(v: View) {
                requireView().findViewById<Spinner>(R.id.spinnerSelectKota).performClick()
            }
        })
        val spinnerCity = requireView().findViewById<Spinner>(R.id.spinnerSelectKota)
        // Only toggles visibility. The city name and cityIds entry are read at submit time by the
        // same position.
        spinnerCity.onSpinnerItemSelected { position,_ ->
            if(position !=0){
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_kota).visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.spinnerSelectKota).visibility = View.VISIBLE
            }else{
                requireView().findViewById<Spinner>(R.id.spinnerSelectKota).visibility = View.INVISIBLE
                requireView().findViewById<TextView>(R.id.tv_placeholder_trade_in_kota).visibility = View.VISIBLE
            }
        }

        requireView().findViewById<Button>(R.id.btn_submit_trade_in).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View) {

                // The checks run in this order and stop at the first unset field: brand, model,
                // year, variant, mileage, color, province, city, transmission.
                if (requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).selectedItemPosition <=0){
                    Toast.makeText(
                        requireActivity(),
                        "Pilih brand terlebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition <=0){
                    Toast.makeText(
                        requireActivity(),
                        "Pilih model terlebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                }else if (requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).selectedItemPosition <=0 || adapterYear.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).selectedItemPosition).toString().toIntOrNull() == null){
                    Toast.makeText(
                        requireActivity(),
                        "Pilih tahun terlebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).selectedItemPosition <=0){
                    Toast.makeText(
                        requireActivity(),
                        "Pilih variant telebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<EditText>(R.id.et_jarak_tempuh).text.isEmpty()){
                    Toast.makeText(
                        requireActivity(),
                        "jarak tempuh tidak boleh kosong",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<Spinner>(R.id.spinnerSelectWarnaKendaraan).selectedItemPosition <=0){
                    Toast.makeText(
                        requireActivity(),
                        "Pilih warna kendaraan telebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<Spinner>(R.id.spinnerSelectProvinsi).selectedItemPosition <=0){
                    Toast.makeText(
                        requireActivity(),
                        "Pilih provinsi telebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<Spinner>(R.id.spinnerSelectKota).selectedItemPosition <=0 || adapterCities.isEmpty){
                    Toast.makeText(
                        requireActivity(),
                        "Pilih kota telebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<Spinner>(R.id.spinnerSelectTransmisi).selectedItemPosition <=0){
                    Toast.makeText(
                        requireActivity(),
                        "Pilih transmisi telebih dahulu",
                        Toast.LENGTH_SHORT
                    ).show()
                } else{
                    // The progress bar is made visible before the values are read and the request
                    // starts.
                    requireView().findViewById<ProgressBar>(R.id.pb_loading_trade_in).visibility = View.VISIBLE

                    // Each name and its id are read at the same spinner position, which is only
                    // correct while the adapter and its id list stay index-aligned. For example,
                    // brand position 2 reads adapterBrand item 2 and brandIds[2].
                    val brand = adapterBrand.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).selectedItemPosition).toString()
                    val brandID = brandIds[requireView().findViewById<Spinner>(R.id.spinnerSelectBrand).selectedItemPosition]
                    val modelName = adapterModel.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition).toString()
                    val modelId = modelIds[requireView().findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition]
                    val variant = adapterVariant.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).selectedItemPosition).toString()
                    val varinatId = variantIds[requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).selectedItemPosition]
                    val color = adapterColorTradeIn.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectWarnaKendaraan).selectedItemPosition).toString()
                    // Parsed from the mileage field text, which the check above has required to be
                    // non-empty.
                    val odo = requireView().findViewById<EditText>(R.id.et_jarak_tempuh).text.toString().toInt()
                    // Only the exact text "Manual" maps to "mt". "Automatic" maps to "at"; the
                    // placeholder at position 0 is rejected by the checks above.
                    val transmission = if(adapterTransmission.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectTransmisi).selectedItemPosition).toString() == "Manual"){"mt"}else{"at"}
                    // The checks above guarantee a position above 0 holding a numeric year string,
                    // so this item is never "Select Year" or "Empty".
                    val year = adapterYear.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectTahunPembuatan).selectedItemPosition).toString().toInt()
                    // Province and city follow the same name-plus-id pattern as brand, model and
                    // variant.
                    val provName = adapterProvince.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectProvinsi).selectedItemPosition).toString()
                    val provId = provinceIds[requireView().findViewById<Spinner>(R.id.spinnerSelectProvinsi).selectedItemPosition]
                    val cityName = adapterCities.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectKota).selectedItemPosition).toString()
                    val cityId = cityIds[requireView().findViewById<Spinner>(R.id.spinnerSelectKota).selectedItemPosition]


                    // Only names, mileage, the transmission code and the year go into the request,
                    // in the positional order the constructor takes. The ids gathered above are
                    // used only for logging and the log event.
                    val productionData =  PostPriceProduction(brand,cityName,color,odo,modelName,provName,transmission,year,variant,"")

                    // Debug logs of the five ids, written through Timber.
                    Timber.d("cek kirim = %s", brandID)
                    Timber.d("cek kirim modelId = %s", modelId)
                    Timber.d("cek kirim variantId = %s", varinatId)
                    Timber.d("cek kirim provinsiId = %s", provId)
                    Timber.d("cek kirim cityId = %s", cityId)

                    // The log event receives names and ids together, in the argument order shown,
                    // plus year, mileage, transmission code and color.
                    logEvent("Credit Simulation (Trade In) - Submit", TradeInVehicleLogEventSetter(brand,brandID,modelName,modelId,variant,varinatId,year,odo,transmission,color,provName,provId,cityName,cityId))

                    // submitPrice runs in a coroutine, so the click handler returns right after
                    // starting it.
                    launch {
                        submitPrice(productionData)
                    }
                }
            }
        })
    }

    // The names the coroutine helpers (BrandSelectedCoroutine, ModelSelectedCoroutine, TradeInSubmitPriceCoroutine) use.
    fun getDialogViewModel() = viewModel
    /**
     * Public accessors for code outside this class. Each adapter getter throws if it is called
     * before setupAdapters has run.
     */
    fun getAdapterBrand() = adapterBrand
    fun getAdapterModel() = adapterModel
    fun getAdapterProvince() = adapterProvince
    /**
     * T is inferred at the call site. A wrong T fails with a ClassCastException where the result
     * is used, and requireView throws IllegalStateException when no view exists.
     */
    fun <T : View> findChildView(id: Int): T = requireView().findViewById(id)

    /**
     * Index 0 is the placeholder, so the shared position-0 handling applies. The texts Manual and
     * Automatic are what submit compares against.
     */
    private fun loadTransmissions() {
        val token = listOf("Select Transmission", "Manual", "Automatic")
        adapterTransmission.addAll(token)
        adapterTransmission.notifyDataSetChanged()
    }

    /**
     * Requests provinces through the view model, the same call setupAdapters makes. The city
     * adapter in this class is filled only by the citiesLive observer.
     */
    private fun loadCities() {
        launch {
            viewModel.getProvince()
        }
    }

    /**
     * Only delegates to super. The observers stop with viewLifecycleOwner, while the id lists
     * remain on the fragment instance.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
