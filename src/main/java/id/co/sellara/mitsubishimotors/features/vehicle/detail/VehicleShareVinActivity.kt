/*
 * Shows one vehicle's card above two tabs, VIN requests and members, with pull-to-refresh and a
 * service-booking button. onCreate registers the LiveData observers first and then builds the
 * toolbar, tabs and pager. Each onResume calls loadData, which resets both page counters and
 * requests the member list, the request list and the vehicle detail. The results come back through
 * the observers, which toggle the refresh spinner, fill the card, and store the vehicle's id, name
 * and year. The booklet launch and the booking button later read those stored values.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.detail

import android.app.ProgressDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.View
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import id.co.sellara.mitsubishimotors.R
import kotlinx.android.synthetic.main.activity_vehicle_share_vin.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.startActivity
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.HomeViewModel
import unnamed.Logger
import unnamed.NavigationUtils
import unnamed.Resource
import unnamed.SafeClickListener
import unnamed.TabPagerAdapter
import unnamed.VehicleViewModel
import unnamed.VehicleViewModel.GotoSalesState
import unnamed.VehicleViewModel.ServiceBookletState
import unnamed.VinListMemberFragment
import unnamed.VinRequestFragment
import unnamed.toDisplayText

class VehicleShareVinActivity : BaseActivity() {
    private val vehicleViewModel: VehicleViewModel by viewModel()
    /**
     * Assigned only by the vehicleDetail observer, so it stays uninitialized until a detail
     * arrives; the booking button checks for that before reading it.
     */
    private lateinit var vehicleId: String
    /**
     * Both this and vehicleYear are passed to the booklet preview and are still null if no detail
     * has arrived yet.
     */
    private var vehicleName: String? = null
    private var vehicleYear: String? = null
    private val shareVinViewModel: HomeViewModel by viewModel()
    private fun observeViewModels() {
        // Both list observers drive the same spinner, so the latest emission wins: if the request
        // list succeeds while the member list is still loading, the spinner is hidden.
        shareVinViewModel.listVinRequestResult.observe(this) {
            when (it) {
                is Resource.ResourceSuccess -> {
                    swipeRefreshLayout.isRefreshing = false
                }
                is Resource.Failure -> {
                    swipeRefreshLayout.isRefreshing = false
                }
                is Resource.ResourceLoading -> {
                    swipeRefreshLayout.isRefreshing = true
                }
                else -> Unit
            }
        }
        shareVinViewModel.listVinMemberResult.observe(this) {
            when (it) {
                is Resource.ResourceSuccess -> {
                    swipeRefreshLayout.isRefreshing = false
                }
                is Resource.Failure -> {
                    swipeRefreshLayout.isRefreshing = false
                }
                is Resource.ResourceLoading -> {
                    swipeRefreshLayout.isRefreshing = true
                }
                else -> Unit
            }
        }
        // Any detail emission hides the spinner, whatever state the two list results are in.
        vehicleViewModel.vehicleDetail.observe(this) {
            swipeRefreshLayout.isRefreshing = false
            Glide
                .with(this)
                .load(it.image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.ic_card_car_top_icon)
                        .error(R.drawable.ic_car_top_icon)
                )
                .into(car_image)
            tv_car.text = it.car_model.toDisplayText()
            tv_model.text = it.variant_name.toDisplayText()
            // A null next_service shows "-" instead of text.
            tv_next_service.text = it.next_service?.toDisplayText() ?: "-"
            // A null id is stored as "0", so the booking link then carries vehicle_id=0 rather
            // than dropping the parameter.
            vehicleId = (it.id ?: 0).toString()
            vehicleName = it.brand_name
            vehicleYear = it.production_year.toString()
        }
        vehicleViewModel.serviceBookletState.observe(this) {
            when (it) {
                is ServiceBookletState.Error ->{
                    pb_vehicle.visibility = View.GONE
                    showError(it.error)
                }
                is ServiceBookletState.Loading -> {
                    pb_vehicle.visibility = View.VISIBLE
                }
                is ServiceBookletState.Success -> {
                    pb_vehicle.visibility = View.GONE
                    // Only the first booklet in the result is opened.
                    val data = it.data[0]
                    startActivity<VehiclePreviewServiceBookletActivity>(
                        "url_booklet" to data.file_url,
                        "serviceBookletId" to data.id,
                        "vehicle_name" to vehicleName,
                        "vehicle_year" to vehicleYear,
                    )
                }
            }
        }
    }

    // data refresher
    private fun onRefresh() {
        // Wraps loadData, which launches its own coroutine as well.
        launch {
            loadData()
        }
    }

    // data loader
    private fun loadData() {
        launch {
            // Falls back to 0 when the intent has no "vehicle_id" extra.
            val id = intent.getIntExtra("vehicle_id", 0)
            // Resetting both counters to 1 before fetching makes a refresh or resume restart
            // paging from the first page instead of continuing from the last loaded one.
            shareVinViewModel.memberPage = 1
            shareVinViewModel.requestPage = 1
            shareVinViewModel.getListVinMember(shareVinViewModel.memberPage)
            shareVinViewModel.getListVinRequest(shareVinViewModel.requestPage)
            // The share link carries no vehicle id (0): the card then stays empty.
            if (id != 0) vehicleViewModel.getDetailVehicleV2(id)
        }
    }

    private fun setupToolbar() {
        // set content scrim color
        val effectiveRes = R.color.colorPrimary
        collapsing_toolbar.setContentScrimResource(effectiveRes)

        val newToolbar = toolbar
        setSupportActionBar(newToolbar)

        newToolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        app_bar.also {

            it.outlineProvider = null
            it.elevation = 0f

            // Both branches clear isRefreshing, so collapsing the bar also stops a spinner that is
            // already running.
            it.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
                // pull-to-refresh is only enabled while the app bar is fully expanded
                if (verticalOffset == 0) {
                    swipeRefreshLayout.isEnabled = true
                    swipeRefreshLayout.isRefreshing = false
                } else {
                    swipeRefreshLayout.isEnabled = false
                    swipeRefreshLayout.isRefreshing = false
                }
                Logger.log("cek vertically scroll = $verticalOffset")
            })

        }

    }

    private fun setupContent() {

        swipeRefreshLayout.apply {
            setOnRefreshListener {
                // The spinner is cleared at once; the list observers turn it back on when they
                // receive ResourceLoading.
                swipeRefreshLayout.isRefreshing = false
                onRefresh()
            }
            setSize(SwipeRefreshLayout.LARGE)
        }
        // ColorStateList uses the first state set that matches. A selected tab is red, and the
        // empty set matches every other tab, which is gray. The empty set must stay last, or it
        // would match selected tabs too.
        tab_layout.setTabTextColors(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf(),// default
                ),
                intArrayOf(
                    ContextCompat.getColor(tab_layout.context, R.color.textMitsubishiRed),
                    ContextCompat.getColor(tab_layout.context, android.R.color.darker_gray)
                )
            )
        )
        tab_layout.setSelectedTabIndicator(
            ContextCompat.getDrawable(
                tab_layout.context,
                R.drawable.tab_indicator_red
            )
        )


        val view_pager = view_pager
        // prepare fragment and tabs data
        val labels_t = listOf("Request", "List Member")

        // New fragment instances are built on every call but are only used when the pager has no
        // adapter yet.
        val fragments_t = listOf(
            VinRequestFragment.newInstance(null),
            VinListMemberFragment.newInstance(null)
        )

        // The adapter is set up only once; later calls reuse the existing one.
        if (view_pager.adapter == null) {
            val adapter = TabPagerAdapter(labels_t.size, supportFragmentManager)
            adapter.setPageFactory { position ->
                fragments_t.get(position) to labels_t.get(position)
            }

            view_pager.adapter = adapter
        }
        tab_layout.setupWithViewPager(view_pager)
        btnServiceBooking.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // Without this check, reading the lateinit vehicleId before any detail arrives
                // would throw, so the link is sent without a vehicle_id.
                if (this@VehicleShareVinActivity::vehicleId.isInitialized){
                    NavigationUtils.navigate(this@VehicleShareVinActivity,"sellara://selectservicebooking?vehicle_id=$vehicleId")
                }else{
                    NavigationUtils.navigate(this@VehicleShareVinActivity,"sellara://selectservicebooking")

                }
            }
        })

    }

    private fun observeNavigation() {
        vehicleViewModel.gotoSalesState.observe(this) {

            // An Empty navigation state closes the screen; every other state is ignored.
            when (it) {
                is GotoSalesState.Empty -> finish()
                else -> Unit
            }

        }
    }

    private fun observeLoading() {
        // Anko's progressDialog builds and shows the dialog immediately.
        val progress = progressDialog("Sedang memproses..") {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }

        // keep hidden until loading starts
        progress.dismiss()

        // The dialog follows only vehicleViewModel's loading flag, not the list loads of
        // shareVinViewModel.
        vehicleViewModel.loadingStateData.observe(this) { isLoading ->
            if (isLoading) {
                progress.show()
            } else {
                progress.dismiss()
            }
        }

    }

    // state handler(s)
    private fun observeUiState() {

        // Only vehicleViewModel's error events are routed here; list failures just stop the
        // spinner.
        vehicleViewModel.errorEventData.observe(this) { data ->
            handleErrorResult(data)
        }

    }

    /**
     * The observers are registered before onResume triggers loadData, so no result is emitted
     * before an observer is in place.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_share_vin)

        trackPage("page_vehicle_share_vin")

        // prepare data and observers
        observeViewModels()
        observeUiState()
        observeNavigation()
        observeLoading()

        // prepare main components
        setupToolbar()
        setupContent()

        // finish setup
        onPostSetup()
    }

    /**
     * Only delegates to the base class; no menu is inflated here.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    // lifecycle methods
    override fun onResume() {
        // Data is reloaded on every resume, so returning from the booklet preview fetches the
        // lists and the detail again.
        super.onResume()
        // loading data on lifecycle onResume
        loadData()

    }

    /**
     * Called last in onCreate; its body is empty.
     */
    private fun onPostSetup() {
    }
}
