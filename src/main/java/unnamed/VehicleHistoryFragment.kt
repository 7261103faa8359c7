/*
 * Shows a vehicle's details and service history from a view model shared with the host activity,
 * and wires buttons for the manual catalog, service booklet, booking and next-service schedule.
 * onViewCreated builds the list and click handlers, then starts observing. Each vehicle detail
 * fills the text views and stores vin, brand, year and id in fields that later clicks read, so
 * clicks before any detail see nulls. A success event is logged per detail and a failure event
 * each time loading starts; the screen view is logged from a posted callback.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import id.co.sellara.mitsubishimotors.features.vehicle.view.UserManualKatalogActivity
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VehicleHistoryFragment : BaseFragment() {

    /**
     * Koin's sharedViewModel scopes the view model to the activity, so other fragments of that
     * activity read the same LiveData.
     */
    private val viewModel by sharedViewModel<VehicleInsuranceViewModel>()
    var vehicleId : String ?= null
    lateinit var adapterHistory : VehicleHistoryAdapter2

    var vin : String ?= null
    var brandName : String ?= null
    var carYear : String ?= null

    companion object {
        /**
         * The bundle is stored as the fragment's arguments unchanged and may be null.
         */
        fun newInstance(bundle: Bundle?): BaseFragment {
            val fragment = VehicleHistoryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setupViews must run before observeViewModel: onHistoryLoaded uses the lateinit
        // adapterHistory, which throws if history arrives before it is created.
        setupViews()
        observeViewModel()
        setupNextDateClick()
        // Posting defers the screen-view log to the UI message queue, so it runs after
        // onViewCreated has returned.
        view.post { onViewPosted() }
    }

    private fun setupNextDateClick(){
        view!!.findViewById<TextView>(R.id.vehicle_item_next).setOnClickListener(object : SafeClickListener(){
            override fun onThrottledClick(v: View?) {
                var fragment = ServiceScheduleFragment()
                // The date is read at click time: the last next_service set by bindVehicleData, or
                // the layout's own text if no detail has arrived yet.
                var nDate = view!!.findViewById<TextView>(R.id.vehicle_item_next).text.toString()
                fragment.arguments = bundleOf("datekey" to nDate)
                // With no fragmentManager, the click does nothing.
                fragmentManager?.let { fragment.show(it, "next") }
            }
        })
    }

    private fun setupViews() {
        adapterHistory = VehicleHistoryAdapter2()
        val rv = requireView().findViewById<RecyclerView>(R.id.rvVehicleServiceHistory)
        rv.layoutManager = LinearLayoutManager(rv.context, LinearLayoutManager.VERTICAL, false)
        rv.adapter = adapterHistory
        requireView().findViewById<Button>(R.id.vehicle_data_btn_download).setOnClickListener(object : SafeClickListener(){
            override fun onThrottledClick(v: View?) {
                // Each value stays null until bindVehicleData has run once.
                var mapDetail = arrayOf(
                    "vin" to vin,
                    "BRAND_NAME" to brandName,
                    "CAR_YEAR" to carYear
                )
                IntentHelper.start(requireActivity(), UserManualKatalogActivity::class.java, *mapDetail)
            }

        })
        requireView().findViewById<Button>(R.id.vehicle_data_btn_service_booklet).setOnClickListener(object : SafeClickListener(){
            override fun onThrottledClick(v: View?) {
                // Nothing is requested until a vehicle detail has set carYear to a number.
                carYear?.toIntOrNull()?.let { year ->
                    this@VehicleHistoryFragment.launch {
                        // toString() turns a null brandName or vin into the text "null". A carYear
                        // of "2019" becomes 2019.
                        viewModel.loadServiceBooklet(year, brandName.toString(), vin.toString())
                    }
                }
            }
        })
        requireView().findViewById<Button>(R.id.vehicle_data_btn_service_booking).setOnClickListener(object : SafeClickListener(){
            override fun onThrottledClick(v: View?) {
                // bindVehicleData stores "0" when the detail has no vehicle_id, so after any
                // detail arrives, this branch is taken, possibly with id 0.
                if(vehicleId != null){
                    NavigationHelper.openDeepLink(this@VehicleHistoryFragment, "exampleapp://selectservicebooking?vehicle_id=${vehicleId}")
                }else{
                    NavigationHelper.openDeepLink(this@VehicleHistoryFragment, "exampleapp://selectservicebooking")
                }
            }
        })
    }

    private fun observeViewModel() {
        // Observing with viewLifecycleOwner drops these observers when the view is destroyed; they
        // are registered again on the next onViewCreated.
        viewModel.vehicleDetail.observe(viewLifecycleOwner, Observer { response ->
            bindVehicleData(response)
        })

        viewModel.vehicleHistory.observe(viewLifecycleOwner, Observer {response->
            onHistoryLoaded(response)
        })

        viewModel.loading.observe(viewLifecycleOwner, Observer {isLoading ->
            onLoadingChanged(isLoading)
        })
    }

    private fun bindVehicleData(data : VehicleDetailModel.Data){
        // Logs a success event on every delivery, including a redelivery after the view is
        // recreated.
        trackMoengageEvent(true)
        requireView().findViewById<TextView>(R.id.tvBrandValue).text = data.brand_name
        requireView().findViewById<TextView>(R.id.tvColorValue).text = data.color
        requireView().findViewById<TextView>(R.id.tvPlatNumberValue).text = data.plate_number
        requireView().findViewById<TextView>(R.id.tvYearOfCarValue).text = data.vehicle_year
        requireView().findViewById<TextView>(R.id.vehicle_item_next).text = data.next_service
        requireView().findViewById<TextView>(R.id.tvVinValue).text = data.vehicle_chassis
        var vPhoto =  requireView().findViewById<ImageView>(R.id.vehicle_item_image)
        vPhoto.loadImage(data.photo)
        // A null vehicle_id becomes "0"; an id of 15 becomes "15".
        vehicleId = (data.vehicle_id ?: 0).toString()
        var booklet = data.booklet_url

        vin =  data.vehicle_chassis
        brandName = data.brand_name
        carYear = data.vehicle_year
    }

    private fun onHistoryLoaded(response : List<VehicleHistoryModel.Data>){
        // Hands the whole response to the adapter; no merging happens here.
        adapterHistory.updateList(response)
    }

    private fun onLoadingChanged(isLoading: Boolean) {
        // A status of false is logged each time loading turns true; a change to false logs
        // nothing.
        if(isLoading){
            trackMoengageEvent(false)
        }
    }

    private fun onViewPosted() {
        logScreenView()
    }


    private fun logScreenView() {
        // user_id is read from UserSession when the event is logged.
        logTdEvent("t107028_mymitsubishiapp_myvehicleservicehistory") {
            add("current_page" to "My Vehicle")
            add("user_id" to UserSession.userId)
        }
    }

    private fun trackMoengageEvent(status: Boolean){
        logMoengageEvent("My Vehicle Service History") {
            add("current_page" to "My Vehicle")
            add("success_status" to status)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
