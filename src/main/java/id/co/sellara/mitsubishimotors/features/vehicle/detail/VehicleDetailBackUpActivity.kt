/*
 * Shows one vehicle's detail screen: a header photo, a two-tab pager for vehicle data and service
 * history, and toolbar actions to delete, refresh or edit the vehicle. onCreate registers LiveData
 * observers on the Koin-provided VehicleViewModel and then builds the toolbar and tabs. onResume
 * reloads the detail every time the screen comes to the foreground. Load, refresh, delete and edit
 * all read the "vehicle_id" intent extra, which defaults to 0 when it is absent; load, refresh and
 * delete run their view-model calls inside launch. The screen closes itself when the view model
 * reports GotoSalesState.Empty.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.detail

import android.app.ProgressDialog
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehcle
import id.co.sellara.mitsubishimotors.features.vehicle.view.VehicleContainerActivity
import kotlinx.android.synthetic.main.activity_vehicle_detail.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ActivityNavigator
import unnamed.BaseActivity
import unnamed.BaseFragment
import unnamed.CachePrefs
import unnamed.TabPagerAdapter
import unnamed.VehicleDataFragment
import unnamed.VehicleHistoryFragment
import unnamed.VehicleViewModel
import unnamed.buildAlertDialog
import unnamed.showProgressDialog
import unnamed.fetchDetailVehicle
import unnamed.logMoengage
import unnamed.logTdEvent
import unnamed.refreshServiceDetailAsync
import unnamed.setPageProvider
import unnamed.user_id

class VehicleDetailBackUpActivity : BaseActivity() {

    /**
     * Resolved lazily by Koin and scoped to this activity, so every observer and menu action
     * shares one view-model instance.
     */
    private val viewModel by viewModel<VehicleViewModel>()
    private fun observeVehicleDetail() {
        // Each vehicleDetail emission loads data.photo into the header image, center-cropped,
        // showing the placeholder while loading and noimage if the load fails.
        viewModel.vehicleDetail.observe(this) { data ->
            val options = RequestOptions().centerCrop()
                    .placeholder(R.drawable.png)
                    .error(R.drawable.noimage)
            Glide.with(this)
                    .load(data.photo)
                    .apply(options)
                    .into(vehicle_photo)
        }
    }

    private fun observeViewEvents() {
        viewModel.gotoSalesState.observe(this) onObserveViewEvent@{ event ->
            when (event) {
                is VehicleViewModel.GotoSalesState.Empty -> {
                    // Only the Empty state closes the screen; every other GotoSalesState value is
                    // ignored here.
                    finish()
                }
                else -> {}
            }
        }
    }

    private fun observeUiState() {
        viewModel.errorEventData.observe(this) { error ->
            showErrorResult(error)
        }
    }


    private fun observeLoading() {
        // One dialog instance is created here and dismissed right away, so the screen starts with
        // no visible dialog. After that, only loadingStateData shows or hides this same instance,
        // so repeated loading values never stack dialogs.
        val progressDialog = showProgressDialog(message = "Sedang memproses..") {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            // Touching outside the dialog does not close it while work is running.
            setCanceledOnTouchOutside(false)
        }
        progressDialog.dismiss()

        viewModel.loadingStateData.observe(this) { isLoading ->
            if (isLoading) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        }
    }

    private fun setupToolbar() {
        collapsing_toolbar.setContentScrimResource(R.color.colorPrimary)
        setSupportActionBar(vehicle_detail_toolbar)

        vehicle_detail_toolbar.setNavigationOnClickListener {
            onBackPressed()
        }

        // On API 21 and above, clearing the outline provider and the elevation removes the app
        // bar's shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appbar_layout.outlineProvider = null
            appbar_layout.elevation = 0.0f
        }
    }

    private fun setupTabs() {
        view_pager_tab_vehicle_detail.apply {
            // ColorStateList takes the first state set that matches. Selected tabs get
            // colorMitsubishi, and the empty set catches every other tab as darker_gray. If the
            // empty set came first, selected tabs would be gray too.
            setTabTextColors(
                    ColorStateList(
                            arrayOf(
                                    intArrayOf(android.R.attr.state_selected),
                                    intArrayOf()
                            ),
                            intArrayOf(
                                    ContextCompat.getColor(context, R.color.colorMitsubishi),
                                    ContextCompat.getColor(context, android.R.color.darker_gray)
                            )
                    )
            )

            setSelectedTabIndicator(ContextCompat.getDrawable(context, R.drawable.bg_indicator_custom))
        }

        // Titles and fragments are matched by index, and the adapter's page count comes from
        // pages.size, so the two lists must stay the same length.
        val pages = listOf("Vehicle Data", "Service History")
        val fragments = listOf<BaseFragment>(
                VehicleDataFragment.newInstance(null),
                VehicleHistoryFragment.newInstance(null)
        )
        view_pager_vehicle_detail.apply {
            // Keeps an adapter that was already set on the pager
            if (adapter == null) {
                adapter = TabPagerAdapter(
                        pages.size,
                        this@VehicleDetailBackUpActivity.supportFragmentManager
                ).also {
                    // For each position the provider returns a (fragment, title) pair; for
                    // example, position 1 gives VehicleHistoryFragment with "Service History".
                    it.setPageProvider { position -> fragments[position] to pages[position] }
                }
            }
        }

        // Links the tab strip to the pager, so tab count and titles follow the adapter and
        // selection stays in sync both ways.
        view_pager_tab_vehicle_detail.setupWithViewPager(view_pager_vehicle_detail)
    }

    private fun trackMyVehicleScreen(){
        logTdEvent("t107025_mymitsubishiapp_myvechicle") {
            add("current_page" to "My Vehicle")
            add("user_id" to CachePrefs.instance.user_id)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vehicle_detail)
        // Observers are registered here, before onResume calls loadData, so the first fetch result
        // already has subscribers.
        trackPage("page_vehicle_detail")
        observeVehicleDetail()
        observeUiState()
        observeViewEvents()
        observeLoading()
        setupToolbar()
        setupTabs()
        trackMyVehicleScreen()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Items are added in the order delete, refresh, edit, and each is always shown as an
        // action icon. A null menu gets no items.
        menu?.add("delete")?.apply {
            setIcon(R.drawable.ic_delete_white_24dp)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener onDeleteMenuClicked@{ menuItem ->

                logMoengage("Pop Up Tracking") {
                    add("current_page" to "VEHICLE")
                    add("user_access" to "DELETE_CONFIRMATION")
                    add("show_reason" to "DELETE_VEHICLE")
                }

                buildAlertDialog {
                    setMessage("Do you want to delete this vehicle")
                    setPositiveButton(android.R.string.yes) onConfirmDelete@{
                        launch {
                            // If the extra is missing, the delete request is sent with id 0.
                            val vehicleId = intent.getIntExtra("vehicle_id", 0)
                            logActivityEvent("Delete My Vehicle")
                            viewModel.deleteVehicle(DeleteVehcle(vehicleId))
                        }
                    }

                    // Declining only logs the bounce and closes the dialog; no request is made.
                    setNegativeButton(android.R.string.no) onRejectDelete@{
                        logActivityEvent("Delete My Vehicle - Bounced")
                        it.dismiss()
                    }
                }.show()

                // Returning true marks the click as handled.
                return@onDeleteMenuClicked true
            }
        }
        menu?.add("refresh")?.apply {
            setIcon(R.drawable.ic_refresh_white_24dp)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener onRefreshMenuClicked@{ menuItem ->
                launch {
                    val data_id = intent.getIntExtra("vehicle_id", 0)
                    viewModel.refreshServiceDetailAsync(data_id)
                }

                return@onRefreshMenuClicked true
            }
        }
        menu?.add("edit")?.apply {
            setIcon(R.drawable.ic_edit_white_24dp)
            setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            setOnMenuItemClickListener onEditMenuClicked@{ menuItem ->
                val data_id = intent.getIntExtra("vehicle_id", 0)
                // Opens VehicleContainerActivity in edit mode. The id is passed under the key "id"
                // rather than "vehicle_id", together with edit=true.
                startActivity(
                    ActivityNavigator.createIntent(this@VehicleDetailBackUpActivity, VehicleContainerActivity::class.java)
                        .putExtras(bundleOf("id" to data_id))
                        .putExtra("edit", true)
                )
                return@onEditMenuClicked true
            }
        }

        // After adding its own items, the method returns the superclass result.
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // Because this runs on every resume, coming back from the edit screen refetches the detail
        // and shows the updated data.
        loadData()
    }

    private fun loadData() {
        launch {
            val data_id = intent.getIntExtra("vehicle_id", 0)
            viewModel.fetchDetailVehicle(data_id)
        }
    }

    /**
     * Shared attributes for the delete events; success_status is sent as the constant true
     * whatever the outcome.
     */
    private fun logActivityEvent(eventname: String){
        logMoengage(eventname) {
            add("current_page" to "My Vehicle Detail")
            add("success_status" to true)
        }
    }
}
