/*
 * Shows the vehicle's "esp" service package from a view model shared with the host activity. It
 * switches between the package layout and an empty view, and offers certificate download and
 * sending by email. getVehicleDetail stores the car model and production year as text. The
 * certificate button reads them only when clicked, so a click before that detail arrives downloads
 * nothing. Package info fills the status, type and dates, and emailSending shows or hides the
 * progress view. Screen and event tracking calls record the page, user and outcome.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import kotlinx.android.synthetic.main.layout_esp_vehicle.*

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VehicleServiceHistoryFragment : BaseFragment() {

    /**
     * sharedViewModel scopes the view model to the host activity, so its LiveData state is shared
     * with other fragments in that activity.
     */
    private val vehicleViewModel: VehicleViewModel by sharedViewModel()
    /**
     * Used here only for the certificate download.
     */
    private val downloader: NavigationRouter by inject()

    /**
     * Both hold text until getVehicleDetail emits; the certificate download only starts once
     * productionYear parses as a decimal integer.
     */
    private var carModel = ""
    private var productionYear = ""

    companion object {
        /**
         * Any Bundle, including null, becomes the fragment's arguments.
         */
        fun newInstance(bundle: Bundle?): BaseFragment = VehicleServiceHistoryFragment().apply {
            arguments = bundle
        }

        val TAG = VehicleServiceHistoryFragment::class.java.name
    }

    private fun trackScreen() {
        trackTdScreen("t107028_mymitsubishiapp_myvehicleservicehistory") {
            add("current_page" to "My Vehicle")
            add("user_id" to CachePrefs.instance.userId)
        }
    }

    /**
     * Called only from the refresh observer, with status false.
     */
    private fun trackVehicleServiceView(status: Boolean) {
        trackMoengageEvent("My Vehicle Service History") {
            add("current_page" to "My Vehicle")
            add("success_status" to status)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets compat views load vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.layout_esp_vehicle, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPlaceholder()
        setupDealerButton()
        observeViewModel()

        // Posting delays screen tracking until the view's message queue runs, after this method
        // has returned.
        view.post { trackScreen() }
    }

    private fun setupDealerButton() {
        val vehicleHistoryAdapter = VehicleHistoryAdapter()
        btn_find_dealer.onThrottleClick {
            // Hands a dealer deep link to NavigationHelper.
            NavigationHelper.openUrl(this, "exampleapp://dealer")
        }
    }

    private fun observeViewModel() {

        // true shows the progress view and false hides it, covering the email request started by
        // the download button.
        vehicleViewModel.emailSending.observe(viewLifecycleOwner) { isLoading ->
            if (isLoading) prSmartPackage.show() else prSmartPackage.hide()
        }



        // Both fields are filled through string templates, so a null production_year becomes
        // "null". For example, 2019 becomes "2019" and later parses to 2019, while "null" fails to
        // parse and the certificate click does nothing.
        vehicleViewModel.getVehicleDetail().observe(viewLifecycleOwner, Observer { detail ->

            this@VehicleServiceHistoryFragment.productionYear = "${detail.production_year}"
            this@VehicleServiceHistoryFragment.carModel = "${detail.car_model}"
        })

        // Only a success result changes the view; loading and any other state leave it as it was.
        vehicleViewModel.getVehiclePackageInfo().observe(viewLifecycleOwner, Observer { infoResource ->
            when (infoResource) {
                is Resource.ResourceSuccess -> {
                    val esp = infoResource.data?.esp

                    // With no esp package, the package layout is hidden and the empty view shown.
                    if (infoResource.data?.esp == null){
                        ESPvehicleCL.gone()
                        empty.visible()
                    }else {
                        ESPvehicleCL.visible()
                        empty.gone()
                    }

                    esp_status.text = esp?.active_status_text
                    esp_type.text = StringUtils.toDisplayText(esp?.package_type)

                    // Only active_status 1 shows green; any other value, or a null esp, shows red.
                    if (esp?.active_status == 1){
                        esp_status.setTextColor(ContextCompat.getColor(requireContext(), R.color.green_success))

                    }else{
                        esp_status.setTextColor(ContextCompat.getColor(requireContext(), R.color.red_error))
                    }
                    esp_registration_date.text = StringUtils.toDisplayText(esp?.registration_date)
                    esp_valid_until.text = StringUtils.toDisplayText(esp?.valid_until)

                    // Each success result sets a new listener on the button, replacing the old
                    // one, so clicks use the latest esp.
                    btn_view_certificate.onThrottleClick {
                        if (esp?.certificate_file.isNullOrEmpty()) {
                            showMessage("Maaf certificate kosong")
                        } else {
                            // An unparsable year ends the click silently. With carModel "ABC" and
                            // year 2019, the saved name is "ABC2019esp".
                            val year = productionYear.toIntOrNull() ?: return@onThrottleClick
                            // saved under the car model and production year, suffixed with "esp"
                            downloader.downloadCertificate(
                                requireContext(),
                                esp?.certificate_file ?: "",
                                "${carModel}",
                                year,
                                "${carModel}${year}esp")
                        }
                    }
                }
                is Resource.ResourceLoading -> {}
                else -> {}
            }
        })

        btn_download_certificate.onThrottleClick {

            // The event is logged with success_status true before the send request starts.
            trackMoengageEvent("Download ESP") {
                add("current_page" to "My Vehicle Revamp Detail")
                add("success_status" to true)
            }

            // Its progress is reported through emailSending, observed above.
            vehicleViewModel.sendVehicleToEmail("esp")
        }

        // Each true refresh logs a view event with status false.
        vehicleViewModel.refresh.observe(viewLifecycleOwner, Observer { refreshed ->
            if (refreshed) trackVehicleServiceView(false)
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupPlaceholder() {
    }
}
