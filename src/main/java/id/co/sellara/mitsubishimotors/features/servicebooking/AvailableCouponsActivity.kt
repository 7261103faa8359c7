/*
 * Lets the user pick a coupon and hands it back to the screen that started this one. On creation
 * it sets the layout and toolbar, ties the progress bar to the view model's loading state, and
 * wires the recycler to the view model's coupon list. Each onResume reads filters from the
 * launching intent and asks the view model to load coupons. "Use now" returns the coupon as an OK
 * result. Tapping a row opens the detail screen with request code 102, and that screen's OK result
 * is passed straight back.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import id.co.sellara.mitsubishimotors.R
import kotlinx.android.synthetic.main.activity_coupons_available.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.intentFor
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.CouponAdapter
import unnamed.AvailableCouponsViewModel
import unnamed.Logger
import unnamed.hide
import unnamed.setOnItemClickListener
import unnamed.show

class AvailableCouponsActivity : BaseActivity() {
    private val viewModel: AvailableCouponsViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupons_available)
        setSupportActionBar(toolbar)
        observeViewModel()
        setupRecycler()
    }

    private fun showProgress(isShow: Boolean) {
        progressBar.run {
            if (isShow) show() else hide()
        }
    }

    private fun setupRecycler() {
        val adapter = CouponAdapter()
        recycler_view_coupons.run {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
            // A row tap opens the detail screen for that coupon's id. Request code 102 is the
            // value onActivityResult matches to forward the detail's result.
            this.setOnItemClickListener { _, position, _ ->
                startActivityForResult(
                    intentFor<AvailableCouponsDetailActivity>()
                        .putExtras(bundleOf("id" to adapter.getCoupon(position).id)), 102
                )
            }
            adapter.setOnUseNowClickListener {
                val intent = Intent().apply {
                    putExtra("coupon", it.coupon_name)
                    putExtra("idCoupon", it.id)
                    Logger.log("type ->>> " + it.type)
                    // Coupons whose date_type is anything other than "individual" send a start and
                    // end date. Individual coupons send their date list as an array instead, which
                    // is null when dates is null.
                    if (it.date_type != "individual") {
                        putExtra("startDate", it.start_at)
                        putExtra("endDate", it.end_at)
                    } else {
                        putExtra("rangeDate", it.dates?.toTypedArray())
                    }
                }
                // The result is set before finish so the caller receives the chosen coupon in its
                // own onActivityResult.
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        // These observers use the activity as lifecycle owner. Each coupon emission replaces the
        // adapter's list and logs a success event, while an empty-state emission logs the same
        // event with success_status false.
        viewModel.coupons.observe(this) {
            adapter.setCoupons(it)
            setMoengageLogEvent("Available Coupons") {
                add("current_page" to "Available Coupons ")
                add("success_status" to true)
            }
        }
        viewModel.emptyState.observe(this) {
            setMoengageLogEvent("Available Coupons") {
                add("current_page" to "Available Coupons ")
                add("success_status" to false)
            }
        }
    }

    private fun observeViewModel() {
        viewModel.loadingStateData.observe(this) {
            showProgress(it)
        }
    }

    /**
     * Returns true for every item, so all menu selections are treated as handled. Home closes the
     * screen without setting a result.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
            }
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // Running in onResume reloads the list every time the screen returns to the foreground,
        // including after the detail screen closes without an OK result.
        launch {
            // -1 is the missing-extra default, so absent extras become null. The two service ids
            // also treat 0 as absent, so service_id 0 reaches the view model as null.
            val dealer = intent?.getIntExtra("dealer_id", -1)?.takeIf { it != -1 }
            val id = intent?.getIntExtra("service_id", -1)?.takeIf { it != -1 && it != 0 }
            val subId = intent?.getIntExtra("service_sub_id", -1)?.takeIf { it != -1 && it != 0 }
            val vehicleId = intent?.getIntExtra("user_id", -1)?.takeIf { it != -1 }
            val vehicleYear = intent?.getIntExtra("vehicle_year", -1)?.takeIf { it != -1 }
            val date = intent?.getStringExtra("date")
            val extraDate = intent?.getStringExtra("extraType")
            viewModel.getListAvailableCoupon(date, extraDate, dealer, id, subId, vehicleYear, vehicleId)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only an OK result from the detail screen closes this screen. Any other result leaves it
        // open.
        if (requestCode == 102 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK, data)
            finish()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    companion object
}
