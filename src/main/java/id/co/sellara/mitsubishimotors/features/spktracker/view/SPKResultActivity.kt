/*
 * Shows one SPK tracking result handed over by the launching screen and lets the user confirm its
 * delivery. onCreate reads the parcelable extra first, then binds and fills the views from it,
 * then observes the view model. The view model turns the status payload into step titles, an
 * active step index and a date-sorted history list. It reports loading, errors and the
 * confirmation result through observed data. A non-null confirmation result closes the screen.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.shuhart.stepview.StepView
import id.co.sellara.mitsubishimotors.features.spktracker.R
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKConfrimDeliveryResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackingResultModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ResultEvent
import unnamed.SpkResultHistoryAdapter
import unnamed.SafeClickListener
import unnamed.SpkTrackingViewModel
import unnamed.loadImageWithOptions
import unnamed.makeInvisible
import unnamed.show
import unnamed.toDisplayText

class SPKResultActivity : BaseActivity() {

    private lateinit var toolbar: Toolbar
    private lateinit var carImage: ImageView
    private lateinit var carNameView: TextView
    private lateinit var carModelView: TextView
    private lateinit var spkNumberView: TextView
    private lateinit var stepView: StepView
    private lateinit var rvVerticalStatus: RecyclerView
    private lateinit var clProgressBarButton: ConstraintLayout
    private lateinit var btnConfirmDelivery: Button
    private lateinit var btnContactDealer: Button

    /**
     * Stays null when the "data" extra is missing; every read below uses safe calls, so the screen
     * still opens with default texts and an empty list.
     */
    private var trackingResult: SPKTrackingResultModel? = null
    private val viewModel by viewModel<SpkTrackingViewModel>()
    private val adapter = SpkResultHistoryAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_spk_result)

        // Must run before bindViews, because every setup step called there reads trackingResult.
        loadExtras()
        bindViews()
        observeViewModel()
    }

    private fun loadExtras() {
        trackingResult = intent.extras?.getParcelable("data")
    }

    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar)
        carImage = findViewById(R.id.iv_spk_tracker_banner)
        carNameView = findViewById(R.id.tv_car_name)
        carModelView = findViewById(R.id.tv_car_model)
        spkNumberView = findViewById(R.id.tv_no_spk)
        stepView = findViewById(R.id.step_view)
        rvVerticalStatus = findViewById(R.id.rv_order_status)
        clProgressBarButton = findViewById(R.id.cl_pb_container)
        btnConfirmDelivery = findViewById(R.id.btn_confirm_delivery)
        btnContactDealer = findViewById(R.id.btn_contact_dealer)

        setupToolbar()
        setupCarDetails()
        setupStepView()
        setupStatusList()
        setupConfirmButton()
        setupContactButton()
    }

    private fun setupConfirmButton() {
        btnConfirmDelivery.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                // Execute Business Function
                launch {
                    // Runs in the activity's own coroutine scope. When there is no result or no
                    // SPK number, the string "0" is sent instead.
                    viewModel.confirmDelivery(trackingResult?.spk_number ?: "0")
                }
            }
        })
    }

    private fun setupContactButton() {
        btnContactDealer.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                Toast.makeText(this@SPKResultActivity, "Contact Dealer", Toast.LENGTH_LONG).show()
            }
        })
    }

    private fun observeViewModel() {
        // Error events only get shown; loading state and button visibility are driven separately
        // by loadingState.
        viewModel.errorEventData.observe(this) {
            onResultLoaded(it)
        }

        viewModel.loadingState.observe(this) {
            onLoadingChanged(it)
        }

        viewModel.result.observe(this) {
            onDeliveryConfirmed(it)
        }
    }

    private fun onResultLoaded(error: ResultEvent) {
        showErrorResult(error)
    }

    /**
     * The progress container and the confirm button swap visibility, so the button cannot be
     * tapped again while a request is loading.
     */
    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            clProgressBarButton.show()
            btnConfirmDelivery.makeInvisible()
        } else {
            clProgressBarButton.makeInvisible()
            btnConfirmDelivery.show()
        }
    }

    /**
     * Null results are ignored. Any non-null result shows the message and finishes the activity,
     * returning to the previous screen.
     */
    private fun onDeliveryConfirmed(result: SPKConfrimDeliveryResultModel?) {
        result?.let {
            showMessage("Delivery Confirmed")
            finish()
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { view -> onNavigateUpClicked(view) }
    }

    @SuppressLint("SetTextI18n")
    private fun setupCarDetails() {
        // Loads the image only for a non-null, non-empty URL; otherwise the image view keeps
        // whatever the layout gives it.
        if (!trackingResult?.image.isNullOrEmpty()) {
            carImage.loadImageWithOptions(trackingResult?.image)
        }

        // All three fields are nullable; toDisplayText is applied to the possibly null values
        // directly.
        carNameView.text = trackingResult?.car_name.toDisplayText()
        carModelView.text= trackingResult?.variant_name.toDisplayText()
        spkNumberView.text = trackingResult?.spk_number.toDisplayText()
    }

    private fun setupStepView() {
        // Feed the API payload into the view model
        viewModel.populateStatuses(trackingResult?.tracking_status?.status)

        // The titles exist only after populateStatuses has run, and the steps must be set before
        // go selects one of them.
        stepView.setSteps(viewModel.titles)

        // Moves to the index the view model derives from the same populated statuses, with
        // animation.
        stepView.go(viewModel.findActiveIndex(), true)
    }

    private fun setupStatusList() {
        rvVerticalStatus.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rvVerticalStatus.adapter = adapter
        rvVerticalStatus.setHasFixedSize(true)

        // A null history is passed to the view model as is; the adapter receives whatever list it
        // returns.
        val items = viewModel.sortByDate(trackingResult?.tracking_status?.history)

        adapter.updateItems(items)
    }

    /**
     * Toolbar navigation simply closes the activity; the view argument is not used.
     */
    private fun onNavigateUpClicked(view: View) {
        finish()
    }

    companion object
}
