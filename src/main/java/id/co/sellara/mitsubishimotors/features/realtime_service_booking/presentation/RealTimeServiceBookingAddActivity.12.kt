package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceRecommendationResult
import java.text.DecimalFormat
import java.util.Locale
import unnamed.BaseBindingActivity
import unnamed.BookingSummary
import unnamed.ClickThrottleListener
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation.DealerIntentCoroutine
import unnamed.Logger
import unnamed.RealtimeBookingViewModel
import unnamed.ServiceTypeAdapter2
import unnamed.StringUtils
import unnamed.buildAlertDialog
import unnamed.launch
import unnamed.openUrl
import unnamed.setTint
import unnamed.showProgressDialog

@Instrumented
class RealTimeServiceBookingAddActivity : BaseBindingActivity<RealtimeBookingViewModel>(), DatePickerDialog.OnDateSetListener {

    override val viewModel : RealtimeBookingViewModel by viewModels()


    lateinit var recomendationSelectedAdapter: ServiceTypeAdapter2
    lateinit var datePickerDialog : DatePickerDialog
    private var availableDates : Array<String>? = null
    var selectedDate : String? = null
    var selectedDateText : String? = null
    var dealerCode : String? = null
    var bookingTime : String? = null
    var selectedDate3 : String? = null
    var couponEndDate : String? = null
    var couponId : Int? = null
    // Request codes for the coupon scan and the QR result screens
    private val cameraRequestCode: Int
    private val galleryRequestCode: Int


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both result paths act only on RESULT_OK; a cancelled scan changes nothing.
        if (requestCode == galleryRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                handleQrIntent(data)
            }
        } else if (requestCode == cameraRequestCode) {
            if (resultCode == Activity.RESULT_OK) {

                // A fresh picker is created for each successful coupon scan.
                datePickerDialog = DatePickerDialog.newInstance(this)

                findViewById<TextView>(R.id.tvCouponCamera).text = data?.getStringExtra("coupon")
                findViewById<TextView>(R.id.tv_coupon_qr).text = data?.getStringExtra("coupon")
                // A missing "idCoupon" extra gives 0. A null intent leaves couponId null.
                couponId = data?.getIntExtra("idCoupon", 0)
                selectedDate3 = data?.getStringExtra("startDate")
                couponEndDate = data?.getStringExtra("endDate")
                // Held as the dates returned with the coupon.
                availableDates = data?.getStringArrayExtra("rangeDate")
                Logger.d("Range date ->>>>> ${availableDates?.joinToString()}")
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initViews and the other steps, because they look views up
        // by id.
        setContentView(R.layout.realtime_activity_add_booking)
        initViews()
        setUpAdapter()
        onResumeRefresh()
        setupClickListeners()
        // The loading observers are attached before the location request, so its loading state is
        // already shown.
        showLoadingDialog("loading")
        requestCurrentLocation()
        initRequiredFields()
        trackFormScreen()
    }
    private var plat : String? = null
    private var modelId : Int? = null

    private var recommendations : List<RTBServiceRecommendationResult.ListRekomendasiModule>? = null
    private var categoryId : Int? = null
    private var dealerIdValue : Int? = null
    private var bookingDate : String? = null
    private var complaintNote : String? = null
    private var kilometerValue : String? = null
    private var bookingId : String? = null
    private var packageType : Int = 0

    private var selectedDealer : DealerModel.Data? = null
    fun observeViewModel(){
        viewModel.vehicleList.observe(this) { vehicleList ->
            adapterVehicle.clear()
            val mutableVehicleList = mutableListOf<VehicleModel.Data>()
            // Placeholder entry placed first in both the adapter and the list. It has VehicleId 0
            // and DealerId 0, so the two stay in the same order and positions match.
            val pilihanKendaraan = VehicleModel.Data(ColorId = null, ColorType = null,Location = "Pilih Kendaraan / Choose Vehicle", DealerId = 0, KTPNumber = null, Model = null, VehicleNumber = null,CustomerAddress = null, CustomerName = null, PhoneNumber = null, DealerAddress = null, NamaSA = "",SANumber = null, LastEngineNumber = null, DealerEmail = null, LastVIN = null, ModelName = null, ModelType = null, ModelCode = null, LastLatitude = null, LastLongitude = null, LastCityId = null, LastFamCode = null, BOM_ModelId = 1000, LastKM = null, Email = null, DealerName = null, DealerPhone = null, VehicleId = 0)
            adapterVehicle.add(pilihanKendaraan)
            adapterVehicle.addAll(vehicleList)
            mutableVehicleList.clear()
            mutableVehicleList.add(pilihanKendaraan)
            mutableVehicleList.addAll(vehicleList)
            applyVehicleModels(mutableVehicleList)
        }
        val fuckme = viewModel.accessoriesResult
        fuckme.observe(this, Observer { result ->
            when(result) {
                is RealtimeBookingViewModel.Resource.ErrorResource -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                }

                is RealtimeBookingViewModel.Resource.LoadingResource -> {
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.VISIBLE
                }

                is RealtimeBookingViewModel.Resource.SuccessResource -> {
                    // Null data leaves the current accessory list untouched, but the spinner is
                    // still hidden.
                    result.data?.let {
                        getAccessoryList().clear()
                        getAccessoryList().addAll(it)
                    }
                    findViewById<ProgressBar>(R.id.pb_loading).visibility = View.GONE
                }

                is RealtimeBookingViewModel.Resource.EmptyResource -> {
                    // An empty result triggers a pricing refresh instead of changing any list.
                    refreshPricing()
                }

                else -> {

                }
            }
        })
        val fuckyou2 = viewModel.recommendationResult
        fuckyou2.observe(this, Observer { result ->
            when(result) {
                is RealtimeBookingViewModel.Resource.ErrorResource -> {

                }

                is RealtimeBookingViewModel.Resource.LoadingResource -> {

                }

                is RealtimeBookingViewModel.Resource.SuccessResource -> {
                    result.data?.let {
                        getRecommendationList().clear()
                        val modulListService = mutableListOf<String>()
                        val modulListCdp = mutableListOf<String>()

                        it.forEach {
                            if (it.tipe == "Service MMS") {
                                it.rekomendasi?.forEach { rekomendasi ->
                                    modulListService.add(rekomendasi.description)
                                }
                            }
                            if (it.tipe == "CDP") {
                                it.rekomendasi?.forEach { rekomendasi ->
                                    modulListCdp.add(rekomendasi.description)
                                }
                            }

                        }
                        // The section is hidden when no "Service MMS" recommendation came back.
                        // The CDP section below follows the same rule.
                        if (modulListService.isEmpty()) {
                            findViewById<LinearLayout>(R.id.ll_rekomendasi).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_rekomendasi).visibility = View.VISIBLE
                            // The list's toString gives "[a, b]". Stripping the brackets gives "a,
                            // b", shown as "- a, b". Any brackets inside a description are removed
                            // too.
                            var modulServiceString = modulListService.toString()
                            modulServiceString = modulServiceString.replace("[", "", false )
                            modulServiceString = modulServiceString.replace("]", "", false )
                            findViewById<TextView>(R.id.tv_recomendation_service).text = "- $modulServiceString"
                        }

                        if (modulListCdp.isEmpty()) {
                            findViewById<LinearLayout>(R.id.ll_recomendation_cdp).visibility = View.GONE
                        } else {
                            findViewById<LinearLayout>(R.id.ll_recomendation_cdp).visibility = View.VISIBLE
                            var modulCdpString = modulListCdp.toString()
                            modulCdpString = modulCdpString.replace("[", "", false )
                            modulCdpString = modulCdpString.replace("]", "", false )
                            findViewById<TextView>(R.id.tv_recomendation_cdp).text = "- $modulCdpString"
                        }


                    }
                }

                is RealtimeBookingViewModel.Resource.EmptyResource -> {
                    refreshPricing()
                }

                else -> {

                }
            }
        })
        observeAccessories()
        observeRecommendations()
        observeDealerAndBooking()
        observeAdvisors()
        observeDealerSuggestions()
        observeCostEstimation()
        observeBookingState()
        observeLoading()
    }
    fun checkGpsThen(pn: (() -> Unit)?) {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked. When it is off, the callback is not run, even after
        // the user opens location settings.
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER ))
            buildAlertDialog {
                setMessage("GPS Anda belum terdeteksi, silahkan mencoba mematikan dan menyalakan lagi location services/GPS anda")
                setPositiveButton(android.R.string.yes) { startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
                setNegativeButton(android.R.string.no) { it.dismiss() }
            }.show()
        else
            pn?.invoke()

    }
    private var qrCode : String? = null
    fun handleQrIntent(data: Intent?) {
        launch { DealerIntentCoroutine(data, this@RealTimeServiceBookingAddActivity).react() }
    }
    fun applyIntentExtras() {
        val salesString = intent.getStringExtra("sales")
        qrCode = intent.getStringExtra("qrcode")
        if (salesString!=null) {
            val gson = Gson()


            val json = salesString!!
            val type = object : TypeToken<List<BookingSummary.Sales?>?>() {}.type
            // The "sales" extra is a JSON array parsed into the booking summary's sales list.
            val listSales = gson.fromJson<List<BookingSummary.Sales>>(json, type)
            bookingSummary.sales = listSales

        }

        val dealerString = intent.getStringExtra("dealer")
        if (dealerString!=null) {
            val gson = Gson()

            val json = dealerString!!
            val type = object : TypeToken<DealerModel.Data?>() {}.type
            val dealerData = gson.fromJson<DealerModel.Data>(json, type)
            dealerCode = dealerData.dealer_id.toString()
            findViewById<TextView>(R.id.dealerSelectedSB).text = dealerData.nickname
            // A dealer passed in by intent locks the dealer choice. The select button is disabled,
            // and tapping the name only shows a message.
            findViewById<RelativeLayout>(R.id.button_select_dealer).isEnabled = false
            findViewById<TextView>(R.id.dealerSelectedSB).setOnClickListener(object: ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    showMessage("Dealer tidak dapat dirubah")
                }
            })
        }
        //dealerId
        val dealerName = intent.getStringExtra("dealerName")
        if (dealerName!=null) {
            // dealerId is read only when dealerName is present. A non-numeric value throws
            // NumberFormatException.
            dealerIdValue = intent.getStringExtra("dealerId")?.toInt()
            findViewById<TextView>(R.id.dealerSelectedSB).text = dealerName
        }

    }
    fun showLoadingDialog(message : String) {
        // The dialog is created and then hidden right away, so it exists before the observers
        // below toggle it. The view model and bookingSummary share this one dialog, so whichever
        // loading flag emits last decides whether it shows.
        val dialog: ProgressDialog = showProgressDialog(message) { setCancelable(false) }
        dialog.dismiss()

        viewModel.loadingStateData.observe(this) { isLoading -> if (isLoading == true) dialog.show() else dialog.dismiss() }
        bookingSummary.loadingStateData.observe(this) { isLoading -> if (isLoading == true) dialog.show() else dialog.dismiss() }
        bookingSummary.errorEventData.observe(this) { showError(it) }


    }
    fun observeQrState() {
        bookingSummary.uiState.observe(this) { state ->
            when (state) {
                is BookingSummary.UiState.SbGotoSales -> {
                    val nav = Uri.Builder().apply {
                        scheme("sellara")
                        authority("sales")
                        appendQueryParameter("qrCodeId", getVehicleName())
                        appendQueryParameter("listSales", state.sales)
                        appendQueryParameter("dataId", state.dataId)
                    }.build().toString()
                    Logger.log(nav)
                    openUrl(nav)
                    finish()
                }
                is BookingSummary.UiState.SuccessAdd -> submitBooking(state.data)
                else -> {}
            }
        }
    }
    @OptIn(ExperimentalStdlibApi::class)

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val decimalFormatter = DecimalFormat("00")
        // monthOfYear is zero-based, hence the +1. DecimalFormat("00") pads to two digits:
        // dayOfMonth 5 and monthOfYear 0 give "05-01-" followed by the four-digit year, which is
        // unchanged. This dd-MM-yyyy text is shown on screen and kept as bookingDate.
        val dateFormatted = "${decimalFormatter.format(dayOfMonth)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(year)}"

        // Built as yyyy-MM-dd so it can be matched against the dealer's service_disable_day
        // entries.
        val date1 = StringUtils.normalizeDate("${decimalFormatter.format(year)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(dayOfMonth)}")

        val data = selectedDealer?.service_disable_day

        // The match ignores case on both sides. It stays null when no dealer is selected or the
        // dealer has no disabled days.
        var disableDate = selectedDealer?.service_disable_day?.find { it.lowercase(Locale.getDefault()) == date1.lowercase() }
        Logger.log("cek data date = " + disableDate)
        Logger.log("cek data date = " + date1)
        Logger.log("cek data date = " + data)

        // check if exist param service disable day
        val param = intent.data?.getQueryParameter("service_selected")?.toInt() ?: 0
        if (param == 1 && disableDate != null) {
            val builder: AlertDialog.Builder = AlertDialog.Builder(this)

            builder.setTitle("Miisubishi Motors")
            builder.setMessage("Mohon maaf, tanggal tidak bisa dipilih")

            // Set a positive button and its click listener on alert dialog
            builder.setPositiveButton(android.R.string.ok) { dialog, which ->
                // Do something when user press the positive button
                dismissDialog(dialog, which)
            }
            // Finally, make the alert dialog using builder
            val dialog: AlertDialog = builder.create()

            // Display the alert dialog on app interface
            dialog.show()
        } else {
            // A null or nonzero categoryId updates only the pickup and service-booking date
            // fields. Category 0 also fills selectDate and selectedDate, then resets the dependent
            // booking fields.
            if (categoryId == null || categoryId != 0) {
                findViewById<TextView>(R.id.selectDateAmbil).text = dateFormatted
                findViewById<TextView>(R.id.selectDateSB).text = dateFormatted
                bookingDate = dateFormatted
                // selectedDateText keeps the yyyy-MM-dd form, unlike the dd-MM-yyyy bookingDate.
                selectedDateText = "${decimalFormatter.format(year)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(dayOfMonth)}"
                findViewById<TextView>(R.id.selectDateAmbil).setTint(R.color.highlight)
                findViewById<TextView>(R.id.selectDateSB).setTint(R.color.highlight)
            } else {
                bookingDate = dateFormatted
                findViewById<TextView>(R.id.selectDate).text = dateFormatted
                selectedDate = "${decimalFormatter.format(year)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(dayOfMonth)}"
                findViewById<TextView>(R.id.selectDate).setTint(R.color.highlight)
                findViewById<TextView>(R.id.selectDateAmbil).text = dateFormatted
                findViewById<TextView>(R.id.selectDateSB).text = dateFormatted
                selectedDateText = "${decimalFormatter.format(year)}-${decimalFormatter.format(monthOfYear + 1)}-${decimalFormatter.format(dayOfMonth)}"
                findViewById<TextView>(R.id.selectDateAmbil).setTint(R.color.highlight)
                findViewById<TextView>(R.id.selectDateSB).setTint(R.color.highlight)
                resetBookingFields()
            }
        }

    }
}
