/*
 * Shows the details of an SPK search result and lets the user confirm it. The result arrives as
 * the "data" parcelable extra and fills the detail views. The submit button asks the view model to
 * track that SPK number. Loading, error and tracking-result LiveData are observed. A non-null
 * tracking result is forwarded as the "data" extra to SPKResultActivity, and this screen then
 * closes. onCreate must load the extra before binding views, because binding also fills the text
 * fields from it.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.view

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKSearchResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackingResultModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.CurrencyFormatter
import unnamed.ResultEvent
import unnamed.SafeClickListener
import unnamed.SpkConfirmDeliveryViewModel
import unnamed.loadImageWithOptions
import unnamed.makeInvisible
import unnamed.orDefault
import unnamed.show

class SPKConfirmationActivity : BaseActivity() {

    /**
     * Stays null when the intent has no "data" extra; every field then shows its default text, and
     * submit never reaches the view model.
     */
    private var searchResult: SPKSearchResultModel? = null

    private val viewModel: SpkConfirmDeliveryViewModel by viewModel()

    //region VIEW
    private lateinit var toolbar: Toolbar
    private lateinit var carImage: ImageView
    private lateinit var carNameText: TextView
    private lateinit var carModelText: TextView
    private lateinit var spkNumberText: TextView
    private lateinit var saleTypeText: TextView
    private lateinit var priceTypeText: TextView
    private lateinit var priceUnitText: TextView
    private lateinit var discountText: TextView
    private lateinit var totalPriceText: TextView
    private lateinit var totalFirstPayText: TextView
    private lateinit var noteText: TextView

    private lateinit var progressBarButtonContainer: ConstraintLayout
    private lateinit var submitButton: Button
    //endregion

    //region ACTIVITY
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.atc_spk_tracking_detail)

        // Runs before bindViews because populateDetails, called from bindViews, reads
        // searchResult.
        loadSearchResult()
        bindViews()
        observeViewModel()
    }
    //endregion

    //region INIT
    private fun loadSearchResult() {
        val bundle = intent.extras
        // A missing extras bundle or a missing "data" key yields null through the safe call and
        // the nullable cast.
        searchResult = bundle?.getParcelable("data") as SPKSearchResultModel?
    }

    private fun observeViewModel() {
        // Error events are handed to handleErrorResult through handleUiState; the screen stays
        // open.
        viewModel.errorEventData.observe(this) { uiState ->
            handleUiState(uiState)
        }
        viewModel.loadingStateData.observe(this) { isLoading ->
            handleLoadingChanged(isLoading)
        }
        // This observer is the only path that leaves for SPKResultActivity, and only after
        // trackingSPK has produced a value.
        viewModel.trackingResult.observe(this) { trackingResult ->
            navigateToResult(trackingResult)
        }
    }

    private fun bindViews() {
        toolbar = findViewById(R.id.toolbar)
        carImage = findViewById(R.id.iv_car_image)
        carNameText = findViewById(R.id.tv_car_name)
        carModelText = findViewById(R.id.tv_car_model)
        spkNumberText = findViewById(R.id.tv_spk_number)
        saleTypeText = findViewById(R.id.tv_sale_type)
        priceTypeText = findViewById(R.id.tv_price_type)
        priceUnitText = findViewById(R.id.tv_price_unit)
        discountText = findViewById(R.id.tv_discount)
        totalPriceText = findViewById(R.id.tv_total_price)
        totalFirstPayText = findViewById(R.id.tv_total_first_pay)
        noteText = findViewById(R.id.tv_note)

        progressBarButtonContainer = findViewById(R.id.cl_pb_container)
        submitButton = findViewById(R.id.btn_submit_confirmation)

        // Runs after all lookups above, since the toolbar, detail views and submit button must
        // already be assigned.
        setupToolbar()
        populateDetails()
        setupSubmitButton()
    }

    private fun setupSubmitButton() {
        submitButton.setOnClickListener(object : SafeClickListener() {
            // The request is made inside onThrottledClick of SafeClickListener, not in a plain
            // onClick.
            override fun onThrottledClick(v: View?) {
                // The activity itself is the coroutine scope
                launch {
                    // With no SPK number, the coroutine returns before calling trackingSPK, so
                    // tapping the button does nothing.
                    val spkNumber = searchResult?.spk_number ?: return@launch
                    viewModel.trackingSPK(spkNumber)
                }
            }
        })
    }

    private fun setupToolbar() {
        setSupportActionBar(toolbar)
        toolbar.setNavigationOnClickListener { view ->
            handleNavigationClick(view)
        }
    }

    @SuppressLint("SetTextI18n")
    private fun populateDetails() {
        // Load car image
        if (!searchResult?.image.isNullOrEmpty()) {
            // Skipped for a null or empty image, so the ImageView keeps whatever the layout gives
            // it.
            carImage.loadImageWithOptions(
                imageUrl = searchResult?.image
            )
        }

        // Car name
        carNameText.text = searchResult?.car_name.orDefault()

        // Model/Variant name
        carModelText.text = searchResult?.variant_name.orDefault()

        // SPK Number
        spkNumberText.text = searchResult?.spk_number.orDefault()

        // Sale type
        saleTypeText.text = searchResult?.type_of_sale.orDefault()

        // Price type
        priceTypeText.text = searchResult?.price_type.orDefault()

        // Unit price
        priceUnitText.text = if (searchResult?.unit_price?.toString().isNullOrEmpty()) "Rp 0"
        else searchResult?.unit_price?.let { CurrencyFormatter.formatRupiah(it) }

        // Discount
        discountText.text = if (searchResult?.discount?.toString().isNullOrEmpty()) "Rp 0"
        else searchResult?.discount?.let { CurrencyFormatter.formatRupiah(it) }

        // Total price
        totalPriceText.text = if (searchResult?.total_price?.toString().isNullOrEmpty()) "Rp 0"
        else searchResult?.total_price?.let { CurrencyFormatter.formatRupiah(it) }

        // Down payment
        totalFirstPayText.text = if (searchResult?.down_payment?.toString().isNullOrEmpty()) "Rp 0"
        else searchResult?.down_payment?.let { CurrencyFormatter.formatRupiah(it) }

        // Note
        noteText.text = searchResult?.note.orDefault()
    }
    //endregion

    //region HANDLER
    private fun handleUiState(uiState : ResultEvent) {
        handleErrorResult(uiState)
    }

    private fun handleLoadingChanged(isLoading : Boolean) {
        // While loading, the progress container takes the button's place, so submit can't be
        // tapped again until loading ends.
        if (isLoading) {
            progressBarButtonContainer.show()
            submitButton.makeInvisible()
        } else {
            progressBarButtonContainer.makeInvisible()
            submitButton.show()
        }
    }

    private fun navigateToResult(result : SPKTrackingResultModel?) {
        // A null result is ignored, leaving the user on this screen.
        if (result != null) {
            val bundle = Bundle()
            bundle.putParcelable("data", result)
            startActivity(
                Intent(this, SPKResultActivity::class.java).putExtras(bundle)
            )
            // Closing this screen means pressing back from the result screen skips the
            // confirmation.
            finish()
        }
    }

    private fun handleNavigationClick(view : View) {
        // Toolbar navigation just closes this screen without any request.
        finish()
    }
    //endregion

    companion object
}
