/*
 * Shows a vehicle's digital documents in a list and turns each tap into a new screen, an opened
 * document, an email request or a deep link. onViewCreated builds the adapter first, then
 * observeViewModels subscribes to an activity-shared view model and a fragment-scoped one and
 * installs the adapter's tap and download listeners. The shared model supplies the vehicle detail
 * and the document list. The detail observer caches the vin and the detail object, which later
 * taps read. Two loading streams drive one progress bar, and analytics events fire when detail
 * arrives, when a refresh flag turns true and once after the first layout.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatDelegate
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.vehicle.model.OwnerManual
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDetailModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDigitalDocumentModel
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehiclePdiPktActivity

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class VehicleDigitalDocumentFragment : BaseFragment() {

    companion object Factory {
        /**
         * The bundle becomes the fragment's arguments unchanged, so a null bundle leaves the
         * fragment with no arguments.
         */
        fun newInstance(bundle: Bundle?): BaseFragment = VehicleDigitalDocumentFragment().apply {
            arguments = bundle
        }
    }

    /**
     * Set only by the vehicle detail observer and null until then. Taps made before that send a
     * false warranty flag and a production year of 0.
     */
    private var vehicleDetail: VehicleDetailModel.Data? = null

    private var productionYear: String? = null
    private var carModel: String? = null
    /**
     * Filled only by the vehicle detail observer, so PDI, PKT and email requests made earlier
     * carry the initial value.
     */
    private var vin = ""

    private lateinit var digitalDocumentAdapter: VehicleDocumentAdapter


    private val vehicleDetailViewModelFromFragment: VehicleViewModel by viewModel()

    /**
     * Scoped to the host activity through sharedViewModel, so its detail, documents and flags are
     * shared with other fragments of that activity.
     */
    private val vehicleDetailViewModel: VehicleViewModel by sharedViewModel()

    /**
     * Fragment-scoped. It owns the PDI and PKT email downloads and their loading and error
     * streams.
     */
    private val serviceHistoryViewModel: PdiPktViewModel by viewModel()

    private val downloader by inject<NavigationRouter>()

    private fun setupRecyclerView() {
        // Must run before observeViewModels, which calls updateItems and the listener setters on
        // this lateinit field. Reversing the calls in onViewCreated throws
        // UninitializedPropertyAccessException.
        digitalDocumentAdapter = VehicleDocumentAdapter()

        this.requireView().findViewById<RecyclerView>(R.id.rv_itemList).apply {
            layoutManager = LinearLayoutManager(context)

            adapter = digitalDocumentAdapter
            // 4 dp is converted to pixels for the current screen density before it is given to the
            // decoration.
            val topSpacingItemDecoration = SpacingItemDecoration(context.intDpToPixels(4), context.intDpToPixels(4), false)
            this.addItemDecoration(topSpacingItemDecoration)
        }
    }

    private fun observeViewModels() {
        // This stream and serviceHistoryViewModel.loading both toggle pb_vehicle. Whichever emits
        // last wins, so one finishing hides the bar even while the other is still loading.
        vehicleDetailViewModel.emailSending.observe(viewLifecycleOwner) { state ->
            if (!state) {
                this.requireView().findViewById<ProgressBar>(R.id.pb_vehicle).hide()
            } else {
                this.requireView().findViewById<ProgressBar>(R.id.pb_vehicle).show()
            }
        }

        serviceHistoryViewModel.loading.observe(viewLifecycleOwner) { state ->
            if (!state) {
                this.requireView().findViewById<ProgressBar>(R.id.pb_vehicle).hide()
            } else {
                this.requireView().findViewById<ProgressBar>(R.id.pb_vehicle).show()
            }
        }

        vehicleDetailViewModel.vehicleDetail.observe(viewLifecycleOwner, Observer { data ->
            trackServiceHistoryPage(true)
            // Kotlin's nullable toString turns a missing field into the text "null". For example,
            // a null vin is stored as "null", not as an empty string.
            productionYear = data.production_year.toString()
            carModel = data.car_model.toString()
            vin = data.vin.toString()
            vehicleDetail = data
        })

        serviceHistoryViewModel.errorState.observe(viewLifecycleOwner) {
            handleErrorResult(it)
        }

        // Only a success result changes the list. Loading, failure and null data leave the current
        // items in place. Successful data is copied into a new mutable list before it reaches the
        // adapter.
        vehicleDetailViewModel.digitalDocuments.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.ResourceSuccess -> {
                    result.data?.let { datas ->
                        val items = mutableListOf<VehicleDigitalDocumentModel.Data>()
                        for (data in datas) {
                            items.add(data)
                        }
                        digitalDocumentAdapter.updateItems(items)
                    }
                }
                is Resource.ResourceLoading -> {}
                is Resource.Failure -> {}
                else -> {}
            }
        }

        val types = mutableListOf<VehicleDigitalDocumentModel.Data>()
        types.add(VehicleDigitalDocumentModel.Data("pdi", "", "", "", "", ""))
        types.add(VehicleDigitalDocumentModel.Data("pkt", "", "", "", "", ""))
        types.add(VehicleDigitalDocumentModel.Data("service-booklet", "", "", "", "", ""))
        types.add(VehicleDigitalDocumentModel.Data("owner-manual", "", "", "", "", ""))

        // For pdi and pkt, opens VehiclePdiPktActivity with an upper-case type. Every other type
        // goes through openDocument, using the document's file and name. String templates render
        // null fields as "null", and a missing production year becomes 0.
        digitalDocumentAdapter.setViewListener { vehicleDoc ->
            Logger.log("cek click digital document = ${vehicleDoc.type}")
            when (vehicleDoc.type) {
                "pdi" -> {
                    startActivity(
                        Intent(requireActivity(), VehiclePdiPktActivity::class.java)
                            .putExtra("type", "PDI")
                            .putExtra("vin", vin)
                            .putExtra(
                                "active_warranty",
                                when (vehicleDetail?.warranty_status) {
                                    "Aktif" -> true
                                    "Proses" -> true
                                    "Active" -> true
                                    else -> false
                                }
                            )
                    )
                }
                "pkt" -> {
                    startActivity(
                        Intent(requireActivity(), VehiclePdiPktActivity::class.java)
                            .putExtra("type", "PKT")
                            .putExtra("vin", vin)
                            .putExtra(
                                "active_warranty",
                                when (vehicleDetail?.warranty_status) {
                                    "Aktif" -> true
                                    "Proses" -> true
                                    "Active" -> true
                                    else -> false
                                }
                            )
                    )
                }
                "after-sales" -> {
                    // Performs the same call as the else branch.
                    downloader.openDocument(
                        requireContext(), "${vehicleDoc.file}",
                        "${vehicleDetail?.car_model}", vehicleDetail?.production_year ?: 0, "${vehicleDoc.name}"
                    )
                }
                else -> {
                    downloader.openDocument(
                        requireContext(), "${vehicleDoc.file}",
                        "${vehicleDetail?.car_model}", vehicleDetail?.production_year ?: 0, "${vehicleDoc.name}"
                    )
                }
            }
        }

        // The PDI and PKT requests go to the fragment-scoped model with the cached vin. The
        // booklet and owner-manual requests take no arguments and rely on state held by the shared
        // model.
        digitalDocumentAdapter.setDownloadListener { vehicleDoc ->
            when (vehicleDoc.type) {
                "pdi" -> {
                    serviceHistoryViewModel.downloadToEmail(vin, isPdi = true)
                }

                "pkt" -> {
                    serviceHistoryViewModel.downloadToEmail(vin, isPdi = false)
                }

                "service-booklet" -> {
                    vehicleDetailViewModel.sendServiceBookletVehicleIdToEmail()
                }

                "owner-manual" -> {
                    vehicleDetailViewModel.sendVehicleIdOwnerManualToEmail()
                }

                "after-sales" -> {
                    val carId = vehicleDoc.car_id ?: 0
                    // Example: car_id null and vehicle id 12 give carId=0&vehicleId=12. If the
                    // detail has not arrived, the text "null" is used for vehicleId.
                    val urlScheme = "exampleapp://after_sales_benefit?carId=$carId&vehicleId=${vehicleDetail?.id}"
                    openUrl(urlScheme)
                }

                else -> {
                    // Any type not matched above is sent as an audio manual email request, with 0
                    // used for each missing id.
                    vehicleDetailViewModel.sendDownloadAudioManualToEmail(
                        OwnerManual.DigitalDocumentPost(
                            vehicleDetail?.vehicle_id ?: 0,
                            vehicleDoc.id ?: 0,
                            vehicleDoc.file_id ?: 0
                        )
                    )
                }
            }
        }

        // Only a true value logs the tracking event, and it is logged with a success status of
        // false; false values are ignored.
        vehicleDetailViewModel.refreshFlag.observe(viewLifecycleOwner){
            if (it) {
                trackServiceHistoryPage(false)
            }
        }


    }

    private fun logServiceHistoryClick() {
        // The user id is read from CachePrefs at the moment the event is built.
        setTdLogEvent("t107028_mymitsubishiapp_myvehicleservicehistory") {
            add("current_page" to "My Vehicle")
            add("user_id" to CachePrefs.getUserId())
        }
    }

    private fun trackServiceHistoryPage(success: Boolean) {
        setMoengageLogEvent("My Vehicle Service History") {
            add("current_page" to "My Vehicle")
            add("success_status" to success)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called before onCreateView inflates the layout, so vector drawable resources referenced
        // by that layout can load on older platforms.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.vehicle_service_history_fragment2, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModels()
        onInitComplete()
        // Posting queues the logging on the view's message queue, so it runs after the current
        // layout pass instead of during onViewCreated.
        view.post{
            logServiceHistoryClick()
        }
    }

    private fun onInitComplete() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
