/*
 * Shows the insurance benefit that matches the vehicle named in the fragment's arguments, using
 * data from a view model scoped to the host activity. onViewCreated subscribes to insuranceBenefit
 * and posts a logging call to the view's queue. On a successful resource, the handler waits
 * briefly, picks the benefit whose name equals the NameVehicle argument, and fills the terms text
 * and the benefit list. Failure and loading states change nothing on screen.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VehicleInsuranceFragment : BaseFragment() {

    companion object {
        val TAG: String = VehicleInsuranceFragment::class.java.name
        /**
         * The arguments must carry a NameVehicle string, or no benefit will match.
         */
        fun newInstance(args: Bundle?): BaseFragment = VehicleInsuranceFragment().apply {
            arguments = args
        }
    }

    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so other fragments of that
     * activity see the same state.
     */
    private val viewModel by sharedViewModel<VehicleInsuranceViewModel>()

    private lateinit var adapterHistory: InsuranceBenefitAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragmentVehicleInsurance, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeInsuranceBenefit()
        setupView()
        setupListener()
        // Posting runs the log call later, from the view's message queue, rather than during view
        // setup.
        view.post {
            logVehicleHistory()
        }
    }

    private fun observeInsuranceBenefit() {
        // The view's lifecycle is the lifecycle owner, so this observer stays registered only as
        // long as this view.
        viewModel.insuranceBenefit.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.ResourceSuccess -> {
                    launch {
                        // After this 200 ms pause, requireView throws if the view has been
                        // destroyed in the meantime.
                        delay(200)

                        // find returns null when no benefit name matches, which empties the terms
                        // text and gives the adapter a null list.
                        val benefit = it.data?.benefit?.find { dt  ->
                            dt.name == arguments?.getString("NameVehicle")
                        }

                        val mList = ArrayList<String>()
                        requireView().findViewById<TextView>(R.id.tvTermCondition).text = benefit?.term_condition
                        benefit?.types?.forEach { data ->
                            data.name?.let { mList.add(it) }
                        }
                        // Each success emission builds a new adapter that replaces the previous
                        // one.
                        adapterHistory = InsuranceBenefitAdapter(benefit?.types)
                        requireView().findViewById<RecyclerView>(R.id.rvInsuranceBenefit).adapter = adapterHistory
                        requireView().findViewById<RecyclerView>(R.id.rvInsuranceBenefit).isNestedScrollingEnabled = false
                    }
                }
                is Resource.Failure -> {

                }
                is Resource.ResourceLoading -> {

                }
                else -> {}
            }
        }
    }

    private fun logVehicleHistory() {
        // The event carries the current page label and the session's user id.
        setTdLogEvent("t107028_myautoapp_myvehicleservicehistory") {
            add("current_page" to "My Vehicle")
            add("user_id" to UserSession.instance.userId)
        }
    }

    private fun setupView() {

    }

    private fun setupListener() {

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
