/*
 * Shows the after-sales benefits for one vehicle opened by deep link, in a list with
 * pull-to-refresh, and lets the user view or download each benefit file. onCreate builds the list
 * adapter. setupView then wires the refresh gesture and toolbar and calls loadAfterSalesData,
 * which requests the benefits with the link's carId and attaches the observers. The afterSales
 * observer drives the spinner, list items and title, and the vin observer hands each value it gets
 * to downloadFile. Adapter taps either open a PDF through NavigationRouter or send a download
 * request keyed by the link's vehicleId.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.detail

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.model.PostDownloadAfterSles
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.AfterSalesAdapter
import unnamed.BaseBindingActivity
import unnamed.ClickThrottleListener
import unnamed.NavigationRouter
import unnamed.Resource
import unnamed.VehicleViewModel
import unnamed.navigate

class AfterSalesBenefitActivity : BaseBindingActivity<VehicleViewModel>(){

    companion object {}
    override val viewModel: VehicleViewModel by viewModel()
    private val repository: NavigationRouter by inject()

    private lateinit var adapterAfterSales: AfterSalesAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.afterSalesBenefit)
        // setupRecyclerView must run before setupView, because setupView reaches
        // loadAfterSalesData, which registers listeners on the lateinit adapter and would throw if
        // it were still unset.
        setupRecyclerView()
        setupView()
    }

    /**
     * Opens the login deep link and then closes this screen.
     */
    override fun onUnauthorized() {
        navigate(this, "sellara://login", true)
        finish()
    }

    private fun setupRecyclerView(){
        adapterAfterSales = AfterSalesAdapter()
        findViewById<RecyclerView>(R.id.recyclerAfterSales).run {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterAfterSales
        }
    }

    private fun setupView(){
        setMoengageLogEvent("Aftersales Benefit List") {
            add("current_page" to "Aftersales Benefit List")
        }

        // The refresh gesture repeats only the benefit-list request; the observers registered once
        // in loadAfterSalesData handle its result.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setOnRefreshListener {
            refreshData()
        }

        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).setSize(SwipeRefreshLayout.LARGE)

        findViewById<Toolbar>(R.id.toolbar_my_vehicle).setOnClickListener(object: ClickThrottleListener(){
            override fun onThrottledClick(view: View) {
                onBackPressed()
            }
        })

        loadAfterSalesData()
    }

    private fun refreshData(){
        findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).run {
            // The spinner is cleared at once and comes back only if the observer receives a
            // loading state for the new request.
            isRefreshing = false
        }
        val carId = intent.data?.getQueryParameter("carId")
        viewModel.getAfterSales(carId?.toIntOrNull() ?: 0)
    }

    private fun loadAfterSalesData(){
        // Both ids are read from the launching deep link's query string; vehicleId is captured by
        // the download listener below.
        val vehicleId = intent.data?.getQueryParameter("vehicleId")
        val carId = intent.data?.getQueryParameter("carId")

        // carId comes from the deep-link query; a missing or non-numeric value is sent as 0.
        viewModel.getAfterSales(carId?.toIntOrNull() ?: 0)
        // Registered once, from setupView. Every state except loading turns the spinner off, so it
        // stays on only from a loading state until the next state arrives.
        viewModel.afterSales.observe(this){ data ->
            when(data){
                is Resource.ResourceSuccess -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).run {
                        isRefreshing = false
                    }
                    // The list is replaced only when both the payload and its benefit list are
                    // non-null, otherwise the previous items stay; the title below is set even
                    // when the payload is null.
                    data.data?.let { afterSalesData ->
                        afterSalesData.benefit?.let { list ->
                            adapterAfterSales.replaceItems(list)
                        }
                    }
                    findViewById<TextView>(R.id.title).run {
                        text = data.data?.title
                    }
                }
                is Resource.ResourceLoading -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).run {
                        isRefreshing = true
                    }
                }
                is Resource.Failure -> {
                    // A failure shows its message, is logged as an unsuccessful download, and the
                    // spinner is cleared.
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).run {
                        isRefreshing = false
                    }
                    downloadFile(data.message)
                    setMoengageLogEvent("Aftersales Benefit - Download"){
                        add("current_page" to "Aftersales Benefit List")
                        add("success_status" to false)
                    }
                }

                else -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).run {
                        isRefreshing = false
                    }
                }
            }
        }

        // Each value arriving here is logged as a successful download and passed to downloadFile;
        // pull-to-refresh stays disabled until the next download tap enables it again.
        viewModel.vin.observe(this){
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).run {
                isEnabled = false
            }
            setMoengageLogEvent("Aftersales Benefit - Download"){
                add("current_page" to "Aftersales Benefit List")
                add("success_status" to true)
            }
            downloadFile(it)
        }

        adapterAfterSales.setOnViewFileListener {
            setMoengageLogEvent("Aftersales Benefit - View"){
                add("current_page" to "Aftersales Benefit - View")
            }
            // Opens the benefit's file with its car value; the fourth argument is fixed at 0 and
            // the last combines the item's car and id fields.
            repository.openPdf(
                this,
                it.file,
                it.car,
                0,
                it.car + it.id
            )
        }

        // vehicleId, not carId, goes into the download request; a missing or non-numeric value is
        // sent as 0.
        adapterAfterSales.setOnDownloadListener {
            // Pull-to-refresh is enabled again before each download request, undoing the disable
            // applied when the previous download value arrived.
            findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).run {
                isEnabled = true
            }

            viewModel.sendDownloadAfterSales(
                PostDownloadAfterSles(
                    it.id,
                    vehicleId?.toIntOrNull() ?: 0
                )
            )
        }
    }
}
