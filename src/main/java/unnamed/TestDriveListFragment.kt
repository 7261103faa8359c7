/*
 * Lists test drive bookings for the status passed in the fragment's arguments. onViewCreated wires
 * the loading observer, then the list, click handling, list observer and empty-state observer.
 * onResume asks the view model to reload for that status each time the fragment resumes, and
 * tapping a row opens TestDriveContainerActivity with that item under "data".
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.testdrive.TestDriveContainerActivity
import kotlinx.android.synthetic.main.fragment_test_drive_list.*

class TestDriveListFragment : BaseVmFragment<ProfileTestDriveViewModel>() {

    // NONE mode skips locking, and the view model is resolved once, on first access.
    override val viewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(ProfileTestDriveViewModel::class) {
            ViewModelOwner.from(this, this)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        setupRecyclerView()
    }

    private fun observeViewModel() {
        viewModel.loadingStateData.observe(this, Observer(this::updateProgressVisibility))
    }

    private fun updateProgressVisibility(isVisible: Boolean) {
        if (isVisible) progressBar.show() else progressBar.hide()
    }

    private fun updateEmptyState(isVisible: Boolean) {
        if (isVisible) containerEmpty.show() else containerEmpty.hide()
    }

    private fun submitList(stockAdapter: TestDriveAdapter, list: List<Any>) {
        stockAdapter.setItems(list)
    }

    private fun setupRecyclerView() {
        val adapter = TestDriveAdapter()

        td_list.run {
            layoutManager = LinearLayoutManager(context)
            addItemDecoration(
                SpacingItemDecoration(
                    4.dpToPx(requireActivity()),
                    4.dpToPx(requireActivity()),
                    false
                )
            )
            this.adapter = adapter
        }


        td_list.setOnItemClickListener { recyclerView, position, _ ->
            if (adapter.itemCount > 0) {
                val bundleDataModel =
                    bundleOf("data" to adapter.getItem(position))
                startActivity(
                    requireActivity()
                        .createIntent(TestDriveContainerActivity::class.java)
                        .putExtra("sbdetail", "ok")
                        .putExtras(bundleDataModel)
                )
            }
        }

        // Each emission replaces all adapter items, while the loading itself is started from
        // onResume.
        viewModel.getTestDriveList().observe(this, Observer {
            submitList(adapter, it)
        })

        viewModel.emptyState.observe(this, Observer(this::updateEmptyState))
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            // Tracking runs before the superclass call, each time the fragment becomes visible to
            // the user.
            trackPage()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    private fun trackPage() {
        // Status 1 gives the in-progress label. Any other value, a missing key (read as 0) or null
        // arguments give the history label.
        val label = when (arguments?.getInt(KEY_STATUS)) {
            1 -> "Book Test Drive - In Progress"
            else -> "Book Test Drive - History"
        }

        setMoengageLogEvent(label) {
            add("current_page" to "Book Test Drive")
        }
    }

    override fun onSessionExpired() {
        // Opens the login deep link and then closes the host activity, if the fragment is still
        // attached.
        openUrl("sellara://login", true)
        activity?.finish()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_test_drive_list, container, false)
    }

    override fun onResume() {
        super.onResume()

        launch {
            // A missing status is requested as 0, and the argument is null only when the fragment
            // has no arguments.
            viewModel.getListServiceBooking(arguments?.getInt(KEY_STATUS, 0))
        }
    }

    companion object {
        /**
         * This key is read by trackPage and onResume, and statusKey returns the same value.
         */
        val KEY_STATUS = "status"
        val statusKey get() = KEY_STATUS

        fun newInstance(args: Bundle): BaseFragment {
            val fragment = TestDriveListFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
