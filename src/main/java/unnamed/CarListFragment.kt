/*
 * Shows the car list in a two-column grid fed by CarViewModel LiveData, and opens a detail screen
 * for the tapped car. onViewCreated builds the adapter first, then registers observers for
 * offline, failure, car list and loading data, and the car observer setup also launches
 * getListCar. Loaded and failed lists are both reported through logPageLoadStatus. Each tap sends
 * a setTdLogEvent before starting CarContainerActivity with the chosen item.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import id.co.sellara.mitsubishimotors.features.car.CarContainerActivity
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import kotlinx.android.synthetic.main.fragment_car_list.*
import kotlinx.coroutines.launch

class CarListFragment : BaseViewModelFragment<CarViewModel>() {

    companion object {
        val TAG = CarListFragment::class.java.name
        fun newInstance() = CarListFragment()
    }

    /**
     * Assigned in setupRecyclerView and read by onCarsLoaded and the click listener, so
     * setupRecyclerView must run before observeCars or the first emission throws on an
     * uninitialized property.
     */
    private lateinit var adapter: CarListAdapter

    override val viewModel by dashboardViewModels<CarViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_car_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen("page_product_list")

        setupRecyclerView()

        observeOffline()
        observeErrors()
        observeCars()
        observeLoading()
    }

    // Inisialisasi dan setup RecyclerView
    private fun setupRecyclerView() {
        adapter = CarListAdapter(context)
        listCar.run {
            layoutManager = GridLayoutManager(context, 2)
            // Qualified because inside run the bare name adapter is the RecyclerView's own
            // property; this line sets it to the fragment's adapter field.
            adapter = this@CarListFragment.adapter
            // position indexes adapter.getItems(), so the adapter's list must match what the grid
            // shows; the same item feeds both the extras and the log event.
            setOnItemClickListener { _, position, _ ->
                val bundle = bundleOf(
                    "car" to this@CarListFragment.adapter.getItems()[position]
                )
                setTdLogEvent("t107016_mymitsubishiapp_mitsubishicars") {
                    add("current_page" to "Mitsubishi Cars")
                    add("car_name_clicked" to this@CarListFragment.adapter.getItems()[position].brand_name) //using the data model of car model to get the brand name of the car
                    add("user_id" to UserSession.instance.getUserId())
                }
                // Extras carry the tapped car under key car and CarContainerActivity.tagDetail set
                // to ok.
                startActivity(
                    requireActivity().createIntent(CarContainerActivity::class.java)
                        .putExtras(bundle)
                        .putExtra(CarContainerActivity.tagDetail, "ok")
                )
            }
        }
    }

    // Mengamati data mobil
    private fun observeCars() {
        // Mengamati data mobil dari ViewModel
        viewModel.carList.observe(viewLifecycleOwner) { data ->
            onCarsLoaded(data)
        }
        // Meminta daftar mobil kepada ViewModel
        launch {
            // Runs on each onViewCreated, so a recreated view requests the list again; results
            // arrive through the carList observer registered just above.
            viewModel.getListCar()
        }
    }

    private fun observeLoading() {
        viewModel.loadingStateData.observe(viewLifecycleOwner) { isLoading ->
            onLoadingChanged(isLoading)
        }
    }

    private fun observeOffline() {
        viewModel.noInternetEventData.observe(viewLifecycleOwner) { isOffline ->
            onOfflineChanged(isOffline)
        }
    }

    private fun observeErrors() {
        viewModel.failureEventData.observe(viewLifecycleOwner) { hasError ->
            onErrorStateChanged(hasError)
        }
    }

    // Mencatat bahwa halaman gagal dimuat
    private fun onErrorStateChanged(hasError: Boolean) {
        // hasError is not read: each failureEventData emission is logged as a failed load.
        logPageLoadStatus(false)
    }

    // Menangani data yang berhasil dimuat
    private fun onCarsLoaded(cars: List<CarModel.Data>) {
        // Any emission counts as success, including an empty list.
        logPageLoadStatus(true) // Tandai bahwa halaman berhasil dimuat
        adapter.setItems(cars) // Update item dalam adapter
    }

    // Menangani perubahan status loading
    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            progressLoading.show()
        } else {
            progressLoading.hide()
        }
    }

    // Menangani status offline
    private fun onOfflineChanged(isOffline: Boolean) {
        if (isOffline) {
            includeOffline.show()
        } else {
            includeOffline.hide()
        }
    }

    // Mencatat status pemuatan halaman untuk Moengage
    private fun logPageLoadStatus(success: Boolean) {
        setMoengageLogEvent("Mitsubishi Cars") {
            add("current_page" to "Mitsubishi Cars")
            add("success_status" to success)
        }
    }
}
