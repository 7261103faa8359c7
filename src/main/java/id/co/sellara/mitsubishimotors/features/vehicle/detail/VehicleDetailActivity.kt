/*
 * Shows one vehicle's detail screen. onCreate attaches observers to the Koin-provided
 * VehicleViewModel, builds the toolbar, tabs and buttons, and then starts the warranty and
 * after-sales popup loads that the intent asks for. onResume reloads the detail using the
 * "vehicle_id" int extra, and the vehicleDetail observer fills the header. That observer also
 * caches the id, name, year and ownership in fields that the delete menu, the service-booking
 * button and the booklet preview read later. Delete, email and loading results come back only
 * through the observers set up here.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.detail

import android.app.ProgressDialog
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.tabs.TabLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesPopUpDataModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehicleRevamp
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerActivity
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.CachePrefs
import unnamed.ClickThrottleListener
import unnamed.ConfirmDeleteVehicleDialog
import unnamed.DeleteVinDialog
import unnamed.DetailPopUpDialog
import unnamed.Logger
import unnamed.NavigationUtils
import unnamed.Resource
import unnamed.TabPagerAdapter
import unnamed.VehicleDetailFragment
import unnamed.VehicleServiceFragment
import unnamed.VehicleDigitalDocumentFragment
import unnamed.VehicleViewModel
import unnamed.WarrantyReminderDialog
import unnamed.alert
import unnamed.formatValue
import unnamed.intentFor
import unnamed.progressDialog
import unnamed.startActivity
import unnamed.setMessage
import unnamed.setNegativeButton
import unnamed.renderState
import unnamed.loadAfterSalesPopup
import unnamed.emailResult
import unnamed.shareVinMember
import unnamed.factory
import unnamed.data
import unnamed.progressStyle

class VehicleDetailActivity : BaseActivity() {
    /**
     * Set only by the vehicleDetail observer, to the loaded id as text or "0". Reading it before
     * the first detail arrives throws, which is why the service-booking click checks
     * isInitialized.
     */
    lateinit var vehicleId: String
    /**
     * Stays null until the detail loads. It then takes brand_name, falling back to car_model and
     * then variant_name, and is handed to the booklet preview.
     */
    var vehicleName: String? = null
    var vehicleYear : String? = null
    /**
     * Passed to the delete confirmation dialog. It is still null if the user taps delete before
     * the detail has loaded.
     */
    var ownership : String? = null
    val viewModel: VehicleViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_detail)
        trackPage("page_vehicle_detail")

        // All observers are attached before handleWarrantyIntent and loadAfterSalesVin start their
        // loads, so those results reach a registered observer.
        observeData()
        observeState()
        observeCloseEvents()
        observeLoading()
        setupToolbar()
        setupContent()
        trackScreen()
        handleWarrantyIntent()
        observeAfterSalesPopup()
        loadAfterSalesVin()
    }

    /**
     * Closes the screen when gotoSalesState emits Empty. Every other state is ignored.
     */
    fun observeCloseEvents() = viewModel.gotoSalesState.observe(this) {
        when (it) {
            is VehicleViewModel.GotoSalesState.Empty -> {
                finish()
            }

            else -> { }
        }
    }

    /**
     * The three items are added by title and forced into the action bar. Each click handler reads
     * the "vehicle_id" extra again, falling back to 0 if it is missing.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val activity = this
        menu?.apply {
            add("delete")
                .setIcon(R.drawable.ic_delete)
                .also { it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }
                .setOnMenuItemClickListener {
                    // The tracking event is logged before the confirmation dialog appears, so it
                    // is recorded even if the user then cancels.
                    setMoengageLogEvent("Pop Up Tracking") {
                        add("current_page" to "VEHICLE")
                        add("user_access" to "DELETE_CONFIRMATION")
                        add("show_reason" to "DELETE_VEHICLE")
                    }
                    val id = intent.getIntExtra("vehicle_id", 0)
                    ConfirmDeleteVehicleDialog.newInstance("Apa Anda yakin untuk menghapus\nkendaraan?", id, ownership)
                        .show(supportFragmentManager, "confirm delete")

                    true
                }
            add("edit")
                .setIcon(R.drawable.ic_edit)
                .also { it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }
                .setOnMenuItemClickListener {
                    val id = intent.getIntExtra("vehicle_id", 0)
                    // Opens the container screen in edit mode. The id goes under the key "id", not
                    // "vehicle_id".
                    activity.startActivity(
                        intentFor<VehicleContainerActivity>()
                            .putExtras(bundleOf("id" to id))
                            .putExtra("edit", true)
                    )

                    true
                }
            // The car's infographics, which the detail loads, are shown on their own screen.
            add("Infografis").also { it.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS) }.setOnMenuItemClickListener {
                // Passes the same vehicle_id extra on, so the infographic screen loads the same
                // vehicle.
                startActivity(intentFor<DetailInfographicActivity>("vehicle_id" to intent.getIntExtra("vehicle_id", 0)))
                true
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    fun handleWarrantyIntent() {
        // getStringExtra returns null for a missing extra, and the string template turns that into
        // "null". This comparison is therefore a presence check, and both idWarranty and
        // vinWarranty must be present. An extra whose text is literally "null" is treated as
        // absent.
        if ("${intent.getStringExtra("idWarranty")}" != "null" && "${intent.getStringExtra("vinWarranty")}" != "null"){
            if("${intent.getStringExtra("typePopup")}" == "warranty_reminder"){
                // Builds the reminder model straight from intent extras. idWarranty is parsed with
                // toInt, which throws NumberFormatException for non-numeric text.
                WarrantyReminderDialog.show(
                    supportFragmentManager,
                    WarrantyModel.DataWarranty(intent.getStringExtra("idWarranty")?.toInt() ?: 0, 0,"${intent.getStringExtra("vinWarranty")}",intent.getStringExtra("imageWarranty"),null,intent.getStringExtra("desWarranty"),intent.getStringExtra("messageWarranty"),null)
                )
            }else{
                // Any other typePopup, including a missing one, shows the after-sales popup for
                // the warranty VIN instead.
                fetchByVin("${intent.getStringExtra("vinWarranty")}")
            }
        }
    }

    /**
     * Both the warranty path and the after-sales path end here. The result is shown only through
     * observeAfterSalesPopup.
     */
    fun fetchByVin(vin : String){
        viewModel.loadAfterSalesPopup(vin)
    }

    fun loadAfterSalesVin(){
        // Uses the same "null"-text presence check as the warranty extras.
        if ("${intent.getStringExtra("vinAfterSales")}" != "null"){
            fetchByVin("${intent.getStringExtra("vinAfterSales")}")
        }
    }

    /**
     * Only a success carrying non-null data opens DetailPopUpDialog, with user_vehicle_id passed
     * as text. Failure and loading are silent.
     */
    fun observeAfterSalesPopup() = viewModel.afterSalesPopup.observe(this) {
        when (it) {
            is Resource.ResourceSuccess<AfterSalesPopUpDataModel?> -> {
                it.data?.let { popUp ->
                    DetailPopUpDialog.factory.newInstance(popUp, popUp.user_vehicle_id.toString())
                        .show(supportFragmentManager ,"dialog after sales")
                }
            }

            is Resource.Failure -> {

            }

            is Resource.ResourceLoading -> {

            }
            else -> {}
        }
    }

    /**
     * Runs after onCreate and again each time the screen returns to the foreground. The detail is
     * therefore refetched, for example, after coming back from the edit screen.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Starts a coroutine whose only work is loadData, which starts its own coroutine.
     */
    fun onRefresh() {
        launch {
            loadData()
        }
    }

    /**
     * Requests the detail for the vehicle_id extra, or 0 if it is missing. The data arrives
     * through the vehicleDetail observer in observeData.
     */
    fun loadData() {
        launch {
            val id = intent.getIntExtra("vehicle_id", 0)
            viewModel.getDetailVehicle(id)
        }
    }

    fun setupToolbar() {
        val activity = this
        findViewById<CollapsingToolbarLayout>(R.id.collapsing_toolbar).apply {
            setContentScrimResource(R.color.toolbar_scrim)
        }

        findViewById<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            setNavigationOnClickListener {
                activity.onBackPressed()
            }
        }

        // Removing the outline and elevation drops the app bar shadow.
        findViewById<AppBarLayout>(R.id.app_bar).apply {
            outlineProvider = null
            elevation = 0f
            // Pull-to-refresh is allowed only while the app bar is fully expanded (offset 0). Any
            // collapse, such as an offset of -120, disables it and clears the spinner, so the
            // refresh gesture does not compete with the collapsing scroll.
            addOnOffsetChangedListener { appBarLayout, verticalOffset ->
                if (verticalOffset == 0) {
                    activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
                        isEnabled = true
                        isRefreshing = false
                    }
                } else {
                    activity.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
                        isEnabled = false
                        isRefreshing = false
                    }
                }
                Logger.log("cek vertically scroll = $verticalOffset")
            }
        }
    }

    fun setupContent() {
        val activity = this
        findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).apply {
            setOnRefreshListener {
                // The spinner is cleared as soon as the gesture fires. The vehicleDetail observer
                // also clears it when data arrives.
                isRefreshing = false
                activity.onRefresh()
            }
            setSize(SwipeRefreshLayout.LARGE)
        }
        findViewById<TabLayout>(R.id.tab_layout).apply {
            // ColorStateList checks its state arrays in order. The empty array matches every
            // state, so it must stay after the selected entry or selected tabs would turn gray.
            val states = intArrayOf(android.R.attr.state_selected)
            val emptyStates = intArrayOf()
            val colorStateList = ColorStateList(
                arrayOf(
                    states,
                    emptyStates
                ),
                intArrayOf(
                    ContextCompat.getColor(context, R.color.tab_selected_text),
                    ContextCompat.getColor(context, android.R.color.darker_gray)
                )
            )
            tabTextColors = colorStateList
            setSelectedTabIndicator(ContextCompat.getDrawable(context, R.drawable.tab_indicator))
        }

        // Titles and fragments are indexed in parallel. The page count comes from titles.size, so
        // both lists must keep the same length and order.
        val titles = listOf("Vehicle Data", "Service History", "Digital Document")
        val fragments = listOf(
            VehicleDetailFragment.newInstance(null),
            VehicleServiceFragment.newInstance(null),
            VehicleDigitalDocumentFragment.newInstance(null)
        )
        findViewById<ViewPager>(R.id.view_pager).apply {
            // The adapter is created only when none is attached yet. The tab layout is re-linked
            // to the pager either way.
            if (adapter == null) {

                adapter = TabPagerAdapter(titles.size, supportFragmentManager).apply {
                    setPageFactory { position ->
                        fragments[position] to titles[position]
                    }
                }
            }
            activity.findViewById<TabLayout>(R.id.tab_layout).setupWithViewPager(this)
        }

        findViewById<Button>(R.id.btnServiceBooking).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // vehicleId is only set once the vehicle detail has been loaded
                if (this@VehicleDetailActivity::vehicleId.isInitialized) {
                    val deeplink = "exampleapp://selectservicebooking?vehicle_id=${vehicleId}"
                    NavigationUtils.openUrl(this@VehicleDetailActivity, deeplink)
                } else {
                    val deeplink = "exampleapp://selectservicebooking"
                    NavigationUtils.openUrl(this@VehicleDetailActivity, deeplink)
                }
            }
        })
    }

    fun observeData() {
        val activity = this
        // This dialog is shared by the emailResult and shareVinMember observers. It is separate
        // from the one in observeLoading and is dismissed right away so that it starts hidden.
        val progressDialog = progressDialog("Sedang memproses..") {
            progressStyle = ProgressDialog.STYLE_SPINNER
            setCanceledOnTouchOutside(false)
        }
        progressDialog.dismiss()

        // On success, an alert shows the result. Its button closes both the alert and this
        // activity.
        viewModel.emailResult.observe(this) { response ->
            when (response) {
                is Resource.ResourceSuccess<String> -> {
                    progressDialog.dismiss()
                    activity.alert {
                        // The message is preferred over data. If both are null, toString shows the
                        // text "null".
                        setMessage((response.message ?: response.data).toString())
                        setNegativeButton(android.R.string.yes) { data ->
                            data.dismiss()
                            finish()
                        }
                    }.show()
                }
                is Resource.ResourceLoading -> {

                }
                is Resource.Failure -> {
                    progressDialog.dismiss()
                    showError(response.message)
                }
                else -> {}
            }
        }

        // Loading shows both the inline bar and the dialog. Success and failure hide both.
        viewModel.shareVinMember.observe(this) { response ->
            when(response) {
                is Resource.ResourceSuccess<ShareVinMemberModel.Data> -> {
                    findViewById<ProgressBar>(R.id.pb_vehicle).visibility = View.GONE
                    progressDialog.dismiss()
                    Logger.log("cek data member = %s", response.data?.members)
                    val vehicleIntent = intent.getIntExtra("vehicle_id", 0)
                    // If other members share the VIN, they are listed in DeleteVinDialog. If the
                    // list is null or empty, the vehicle is deleted at once through
                    // deleteVehicleRevamp.
                    if (!(response.data?.members.isNullOrEmpty())) {
                        response.data?.members?.let {
                            DeleteVinDialog.factory.newInstance(it,vehicleIntent)
                                .show(supportFragmentManager, "wording delete member")
                        }
                    } else {
                        launch {
                            DeleteVehicleRevamp(vehicleIntent).let {
                                viewModel.deleteVehicleRevamp(it)
                            }
                        }
                    }
                }
                is Resource.Failure -> {
                    findViewById<ProgressBar>(R.id.pb_vehicle).visibility = View.GONE
                    progressDialog.dismiss()
                }
                is Resource.ResourceLoading -> {
                    findViewById<ProgressBar>(R.id.pb_vehicle).visibility = View.VISIBLE
                    progressDialog.show()
                }
                else -> {}
            }
        }

        // Every value emitted on vin is shown as an error message.
        viewModel.vin.observe(this) { response ->
            showError(response)
        }

        viewModel.vehicleDetail.observe(this) {data ->
            findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = false
            // The placeholder shows while loading and the error image shows if the load fails.
            Glide.with(activity)
                .load(data.image)
                .apply(
                    RequestOptions()
                        .placeholder(R.drawable.img_placeholder)
                        .error(R.drawable.img_error)
                )
                .into(findViewById<ImageView>(R.id.iv_vehicle))
            findViewById<TextView>(R.id.tv_car_model).text =  formatValue(data.car_model)
            findViewById<TextView>(R.id.tv_variant_name).text =  formatValue(data.variant_name)

            // A null next_service is shown as "-" instead of being formatted.
            findViewById<TextView>(R.id.tv_next_service).text =
                data.next_service?.let { formatValue(it) } ?: "-"

            // A null id becomes "0". For example, id 42 is stored as "42" and ends up in the
            // service-booking deeplink.
            vehicleId = (data.id ?: 0).toString()
            vehicleName = data.brand_name ?: data.car_model ?: data.variant_name
            vehicleYear = data.production_year.toString()
            ownership = data.ownership
        }

        viewModel.serviceBookletState.observe(this) {
            when(it) {
                is VehicleViewModel.ServiceBookletState.Loading -> {
                    findViewById<ProgressBar>(R.id.pb_vehicle).visibility = View.VISIBLE
                }
                is VehicleViewModel.ServiceBookletState.Error -> {
                    findViewById<ProgressBar>(R.id.pb_vehicle).visibility = View.GONE
                    showError(it.data)
                }
                is VehicleViewModel.ServiceBookletState.Success -> {
                    findViewById<ProgressBar>(R.id.pb_vehicle).visibility = View.GONE
                    // Only the first booklet in the returned list is used for the log and the
                    // preview.
                    Logger.log("cek vehicle = ${it.data[0].file_url} , $vehicleName , $vehicleYear")
                    // The name and year come from the last loaded detail. They are null if no
                    // detail has arrived yet.
                    startActivity<VehiclePreviewServiceBookletActivity>(
                        "url_booklet" to it.data[0].file_url,
                        "serviceBookletId" to it.data[0].id,
                        "vehicle_name" to vehicleName,
                        "vehicle_year" to vehicleYear
                    )
                }
            }
        }
    }

    /**
     * Every emitted error event is handed to renderState for display.
     */
    fun observeState() = viewModel.errorEvent.observe(this) {
        renderState(it)
    }

    /**
     * A second spinner dialog, driven only by loadingStateData: true shows it and false hides it.
     */
    fun observeLoading() {
        val progressDialog = progressDialog("Sedang memproses..") {
            progressStyle = ProgressDialog.STYLE_SPINNER
            setCanceledOnTouchOutside(false)
        }

        progressDialog.dismiss()
        viewModel.loadingStateData.observe(this) {
            if (it) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        }
    }

    /**
     * Sends the screen-view event tagged with the cached user id, once per onCreate.
     */
    fun trackScreen() = setTdLogEvent("t107025_mymitsubishiapp_myvechicle") {
        add("current_page" to "My Vehicle")
        add("user_id" to CachePrefs.userId)
    }
}
