/*
 * Shows one coupon's details and, when the user confirms, hands the coupon back to the launching
 * screen as an activity result. onCreate sets up the toolbar and two LiveData observers, and it
 * reads the coupon id from the intent. onResume then asks the view model for that id's detail. The
 * data arrives asynchronously and reaches the views only through the observers, and bindCouponData
 * fills the views and wires the button that returns the result.
 */
package id.co.sellara.mitsubishimotors.features.servicebooking

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.servicebooking.model.AvailableCouponsDetailModel
import kotlinx.coroutines.launch
import org.jetbrains.anko.find
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.AvailableCouponsViewModel
import unnamed.hide
import unnamed.show

class AvailableCouponsDetailActivity : BaseActivity() {
    /**
     * Stays -1 when the intent has no extras or no "id" key, and that -1 is still passed to
     * getDetail in onResume.
     */
    private var couponId = -1
    private val viewModel: AvailableCouponsViewModel by viewModel()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_available_coupons_detail)

        setupToolbar()
        observeLoading()
        observeCouponData()

        // initialize data
        intent.extras?.apply {
            couponId = getInt("id",-1)

        }
    }

    /**
     * Returns true for every item, so no menu item is handled further; only the home (up) button
     * closes the screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return true
    }

    private fun setupToolbar() {
        find<Toolbar>(R.id.toolbar).apply {
            setSupportActionBar(this)
            supportActionBar?.title = ""

        }
    }

    /**
     * The view model's loading flag drives the progress bar: true shows it and false hides it.
     */
    private fun observeLoading() {
        viewModel.loadingStateData
            .observe(this) {
                find<ProgressBar>(R.id.progressBar).run {
                    if (it) show()
                    else hide()
                }
            }
    }

    private fun observeCouponData() {
        viewModel.detail
            .observe(this) {
                bindCouponData(it)
            }
    }

    /**
     * Runs on each emission of the detail LiveData, so every refetch on resume re-binds all views
     * and replaces the button's click listener.
     */
    private fun bindCouponData(data: AvailableCouponsDetailModel.Data) {

        setMoengageLogEvent("Available Coupons Detail") {
            add("current_page" to "Available Coupons Detail")
        }

        var options = lazy {
            RequestOptions().placeholder(R.drawable.ic_placeholder)
        }

        Glide.with(this)
            .load(data.banner)
            .apply(options.value)
            .into(find<ImageView>(R.id.couponImage))
        find<TextView>(R.id.couponTitle).text = data.title
        // The period view shows only the end date.
        find<TextView>(R.id.period).text = data.end_at
        // A null description leaves the WebView showing whatever it showed before.
        data.description?.let {
            find<WebView>(R.id.webView).loadData(it, "text/html", "UTF-8")
        }

        find<Button>(R.id.btn_use_coupon)
            .setOnClickListener(object: ClickThrottleListener(){
                override fun onThrottledClick(v: View?) {
                    var intent = Intent()
                    intent.putExtra("coupon",data.coupon_name)

                    // Any date_type other than "individual", including null, returns a start and
                    // end pair. "individual" returns the dates list as an array, which is null
                    // when dates is null.
                    if(data.date_type != "individual"){
                        intent.putExtra("startDate",data.start_at)
                        intent.putExtra("endDate",data.end_at)
                    }else{
                        intent.putExtra("rangeDate",data.dates?.toTypedArray())
                    }

                    // The coupon reaches the launching screen only through this result, and
                    // finishing right after closes this screen.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            })
    }

    override fun onResume() {
        super.onResume()
        // Because this runs in onResume, the detail is fetched again each time the screen returns
        // to the foreground. couponId is already set because onCreate has run first.
        launch { viewModel.getDetail(couponId)  }
    }
}
