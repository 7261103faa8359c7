/*
 * Shows a vehicle's package details: type badge, active status, registration and expiry dates, and
 * certificate actions. onViewCreated sets observers on a shared VehicleViewModel. vehicleDetail
 * fills productionYear and carModel, which the view-certificate click reads later; packageInfo
 * fills the labels; and emailSending toggles the progress bar. Only ResourceSuccess changes the
 * screen, while failure and loading leave it as it is. A certificate is either opened through the
 * injected NavigationRouter or sent by email through the view model.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat

class SmartPackageFragment(
) : BaseFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initAnalytics()
        observeViewModel()
        setupListeners()

        // Posting to the view's queue runs onPostLayout after the current layout pass, not during
        // onViewCreated.
        view.post { onPostLayout() }
    }

    private fun initAnalytics() {
        VehicleHistoryAdapter()
    }

    /**
     * Both delegates resolve on first access, which happens in observeViewModel after the view
     * exists.
     */
    private val packageViewModel by sharedViewModel<VehicleViewModel>()
    private val vehicleRepository: NavigationRouter by inject()

    /**
     * Stays empty until vehicleDetail emits. The certificate click parses it and does nothing
     * if it does not hold digits.
     */
    private var productionYear = ""
    /**
     * Filled from vehicleDetail. It is passed to downloadFile twice: once by itself and once as
     * the start of the built name.
     */
    private var carModel = ""

    private fun observeViewModel() {
        packageViewModel.emailSending.observe(
            viewLifecycleOwner
        ) { loading ->
            if (!loading) {
                requireView().findViewById<ProgressBar>(R.id.prSmartPackage).hide()
            } else
            requireView().findViewById<ProgressBar>(R.id.prSmartPackage).show()
        }

        packageViewModel.vehicleDetail.observe(
            viewLifecycleOwner
        ) { vehicle ->
            productionYear = vehicle.production_year.toString()
            carModel = vehicle.car_model.toString()
        }

        // Each success emission sets the certificate click listener again, so a click always uses
        // the latest msp.
        packageViewModel.packageInfo.observe(viewLifecycleOwner) { result ->
            when (result) {
                is Resource.ResourceSuccess -> {
                    // msp may be null. In that case the labels get StringUtils.display(null) or
                    // null text, and the badge label is hidden.
                    val msp = result.data?.msp
                    // Update package type
                    requireView().findViewById<TextView>(R.id.tv_tipe_pakage).apply {
                        text = StringUtils.display(msp?.package_type)
                        visibility = View.VISIBLE
                        // Uppercasing makes the match case-insensitive. A null or unknown type
                        // hides the label until a known type arrives.
                        when (msp?.package_type?.uppercase()) {
                            "DIAMOND" -> {
                                setEndDrawableWithDefaults(R.dimen.diamond_badge)
                            }
                            "SILVER" -> {
                                setEndDrawableWithDefaults(R.dimen.silver_badge)
                            }
                            "GOLD" -> {
                                setEndDrawableWithDefaults(R.dimen.gold_badge)
                            }
                            else -> visibility = View.GONE
                        }
                    }
                    // Update status with color coding
                    requireView().findViewById<TextView>(R.id.tvActiveStatus).apply {
                        text = msp?.active_status_text
                        // Only active_status equal to 1 counts as active; null or any other value
                        // gets the inactive color.
                        setTextColor(
                            if (msp?.active_status == 1)
                                ContextCompat.getColor(requireContext(), R.color.active_status_color)
                            else
                                ContextCompat.getColor(requireContext(), R.color.inactive_status_color)
                        )
                    }

                    // Update dates
                    requireView().findViewById<TextView>(R.id.tvRegistrationDate).text = StringUtils.display(msp?.registration_date)
                    requireView().findViewById<TextView>(R.id.tvValidUntil).text = StringUtils.display(msp?.valid_until)

                    // setup certificate view button onClick
                    requireView().findViewById<Button>(R.id.btn_view_certificate).setSafeOnClickListener {
                        // isNullOrEmpty is true when msp itself is null, so a missing msp also
                        // shows the empty-certificate message.
                        if (!msp?.certificate_file.isNullOrEmpty()) {
                            // Example: "2019" gives 2019, while "" or "null" end the click with no
                            // message, for instance when vehicleDetail has not emitted yet.
                            val year = productionYear.toIntOrNull() ?: return@setSafeOnClickListener
                            vehicleRepository.downloadFile(
                                requireContext(),
                                msp?.certificate_file ?: "",
                                carModel,
                                year,
                                carModel + year + "msp")
                        } else {
                            showMessage("Maaf certificate kosong")
                        }
                    }
                }
                is Resource.ResourceFailure -> {
                }

                is Resource.ResourceLoading -> {
                }
                else -> {}
            }
        }

        // Set once per view, outside the packageInfo observer, so the button works before any
        // package data arrives.
        requireView().findViewById<Button>(R.id.btn_download_certificate).setSafeOnClickListener {
            setMoengageLogEvent("Download MSP") {
                add("current_page" to "My Vehicle Revamp Detail")
                add("success_status" to true)
            }
            // The progress of the send comes back through emailSending, which drives the progress
            // bar observed above.
            packageViewModel.sendVehicleToEmail("msp")
        }

        // Only a true value calls setRefreshing(false); false emissions do nothing.
        packageViewModel.loading.observe(viewLifecycleOwner) { loading ->
            if (loading) setRefreshing(false)
        }
    }

    fun setRefreshing(refresh: Boolean) {

    }

    fun onPostLayout() {

    }

    private fun setupListeners() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets AppCompat load vector drawables from resources, and is set before onCreateView
        // inflates the layout.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Every ID looked up above must exist in this layout. Otherwise findViewById returns null
        // and the calls that use the result throw.
        return inflater.inflate(R.layout.fragment_vehicle_detail, container, false)
    }

    companion object {
        val TAG = SmartPackageFragment::class.java.name
        fun getTag(): String {
            return TAG
        }

        /**
         * Passes data only through arguments and leaves the constructor empty, so the system can
         * recreate the fragment.
         */
        fun newInstance(args: Bundle?): BaseFragment =
            SmartPackageFragment(
            ).apply {
                arguments = args
            }
    }


}
