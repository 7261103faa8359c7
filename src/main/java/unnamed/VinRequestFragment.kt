/*
 * Shows a paged list of VIN share requests and lets the user accept or reject each one. The
 * fragment observes three results from the shared HomeViewModel. Approve and reject results reset
 * to page 1 and reload. List results either replace or append adapter items, depending on
 * requestPage. An EndlessScrollListener drives paging by incrementing requestPage and requesting
 * the next page; the list observer removes that listener once a later page comes back empty, and
 * rolls the page back on failure.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class VinRequestFragment : BaseFragment() {
    /**
     * sharedViewModel scopes both view models to the host activity, so requestPage and the results
     * are shared with any other fragment using them.
     */
    private val vinRequestViewModel: HomeViewModel by sharedViewModel()
    private val navigatorViewModel: VehicleViewModel by sharedViewModel()
    /**
     * Assigned in setupRecyclerView, which runs after the observers are registered. It works
     * because LiveData delivers values only once the view lifecycle reaches STARTED, and that
     * happens after onViewCreated has finished.
     */
    private lateinit var adapterVinRequest: ShareVinAdapter

    private fun observeViewModel() {
        // On approval success, the list reloads from page 1 before the message dialog appears.
        // Loading shows the progress bar; failure hides it and shows the error dialog.
        vinRequestViewModel.approveVinMemberResult.observe(viewLifecycleOwner) { it ->
            when (it) {
                is Resource.ResourceSuccess -> {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    resetAndReload()
                    MessageDialogFragment.newInstance(it.message.toString()).show(
                        parentFragmentManager, "success confirm"
                    )

                }
                is Resource.Failure -> {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    ErrorDialogFragment.newInstance(it.message)
                        .show(parentFragmentManager, "error dialog")
                }
                Resource.ResourceLoading -> requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                else -> Unit
            }
        }

        // Handled the same way as the approve result, with the same progress bar and dialog tags.
        vinRequestViewModel.rejectVinMemberResult.observe(viewLifecycleOwner) { it ->
            when (it) {
                is Resource.ResourceSuccess -> {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    resetAndReload()
                    MessageDialogFragment.newInstance(it.message.toString()).show(
                        parentFragmentManager, "success confirm"
                    )

                }
                is Resource.Failure -> {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    ErrorDialogFragment.newInstance(it.message)
                        .show(parentFragmentManager, "error dialog")
                }
                Resource.ResourceLoading -> requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                else -> Unit
            }
        }

        vinRequestViewModel.listVinRequestResult.observe(viewLifecycleOwner) {
            when (it) {
                is Resource.ResourceSuccess -> {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE

                    // A null list is treated like a non-empty one: nothing to add, but paging stays active
                    if (it.data?.isEmpty() != true) {
                        // The first page replaces the adapter items and later pages append, so a
                        // refresh must reset requestPage to 1 first.
                        if (vinRequestViewModel.requestPage == 1) {
                            it.data?.let { data -> adapterVinRequest.setItems(data) }
                        } else {
                            it.data?.let { data -> adapterVinRequest.addItems(data) }
                        }
                        // Re-arms scrolling after each non-empty page so the next page can be
                        // requested.
                        setEndlessScrollView()
                    } else {
                        // An empty first page clears the list and shows the empty view. An empty
                        // later page means there is no more data, so the scroll listener is
                        // removed to stop further requests.
                        if (vinRequestViewModel.requestPage ==1){
                            adapterVinRequest.setItems(emptyList())
                            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.VISIBLE
                        }else{
                            requireView().findViewById<LinearLayout>(R.id.ll_empty).visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.rv_vin).clearOnScrollListeners()
                        }
                    }
                }
                is Resource.Failure -> {
                    requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.GONE
                    // Undoes the scroll listener's increment so the next scroll asks for the same
                    // page again; page 1 is never lowered. For example, a failed page 3 leaves
                    // requestPage at 2.
                    if (vinRequestViewModel.requestPage > 1) vinRequestViewModel.requestPage--
                }
                Resource.ResourceLoading -> requireView().findViewById<ProgressBar>(R.id.progress_bar).visibility = View.VISIBLE
                else -> Unit
            }
        }
    }

    private fun setupRecyclerView() {
        adapterVinRequest = ShareVinAdapter()
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.rv_vin)
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.adapter = adapterVinRequest
        // Accept and reject both open a ConfirmDialogFragment with the clicked item; only the
        // final true or false tells them apart.
        adapterVinRequest.setOnAcceptListener {
            ConfirmDialogFragment.newInstance("Apa Anda yakin untuk menerima \npermintaan?", it, true)
                .show(
                    parentFragmentManager, "confirm approve"
                )

        }
        adapterVinRequest.setOnRejectListener {
            ConfirmDialogFragment.newInstance("Apa Anda yakin untuk menolak\npermintaan?", it, false)
                .show(parentFragmentManager, "reject vin")
        }
    }

    private fun resetAndReload() {
        vinRequestViewModel.requestPage = 1
        vinRequestViewModel.getListVinRequest(vinRequestViewModel.requestPage)
    }

    // Loads the next page each time the list reaches its end
    private fun setEndlessScrollView() {
        // Clearing first keeps a single listener; otherwise each loaded page would add another one
        // and cause duplicate page requests.
        requireView().findViewById<RecyclerView>(R.id.rv_vin).clearOnScrollListeners()
        requireView().findViewById<RecyclerView>(R.id.rv_vin).addOnScrollListener(EndlessScrollListener {
            launch {
                // Increments before the request so the list observer appends the result; a failure
                // decrements it back.
                vinRequestViewModel.requestPage++
                vinRequestViewModel.getListVinRequest(vinRequestViewModel.requestPage)
            }
        })

    }

    private fun initPresenter() {
        VinRequestPresenter(PresenterDependencies.get())
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? = inflater.inflate(R.layout.fragment_vin_request, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPresenter()
        setupInitialState()

        setupBackHandling()
        observeViewModel()
        setupRecyclerView()
    }

    private fun setupInitialState() {
    }

    private fun setupBackHandling() {
    }



    companion object {
        /**
         * The bundle, which may be null, becomes the fragment's arguments unchanged.
         */
        fun newInstance(bundle: Bundle?): BaseFragment = VinRequestFragment().apply {
            arguments = bundle

        }
    }
}
