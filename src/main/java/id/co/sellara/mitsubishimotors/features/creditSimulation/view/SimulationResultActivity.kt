/*
 * Shows a credit simulation result passed in through the intent: the car description and photo,
 * price and trade-in, an HTML disclaimer in a WebView, a horizontal list of tenor options and the
 * loan figures for the chosen tenor. onCreate reads the parcelable into inquiryData, then
 * setupView fills the views and creates the adapter, setupListener attaches handlers to that
 * adapter, and observeState watches the email request. angsuranList is shared by setupView, its
 * delayed coroutine and the item click handler; it is passed to submitList and later changed in
 * place, followed by notifyDataSetChanged. The email button sends the inquiry's history id through
 * the view model, and the returned state drives a progress bar and dialogs.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.view

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.AngsuranModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.CreditInquiryModel
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.PostInquiryToEmail
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import unnamed.AngsuranAdapter
import unnamed.BaseActivity
import unnamed.CreditSimulationViewModel
import unnamed.CurrencyFormatter
import unnamed.Logger
import unnamed.ResourceIds
import unnamed.buildAlertDialog
import unnamed.openDeepLink
import unnamed.ClickThrottleListener
import unnamed.viewModel

class SimulationResultActivity : BaseActivity() {
    private val viewModel: CreditSimulationViewModel by viewModel()
    /**
     * Assigned only in setupView, so setupListener and any other access must come after it, or the
     * lateinit property throws UninitializedPropertyAccessException.
     */
    lateinit var rvAngsuranResultRVAdapter: AngsuranAdapter
    /**
     * Null when the "simulation_result" extra is missing; it is readable outside the class but can
     * only be set here.
     */
    var inquiryData: CreditInquiryModel.CreditInquiryData? = null
        private set
    /**
     * One entry per loan option, where value holds a tenor in months and isChecked marks the
     * highlighted item in the horizontal list.
     */
    private var angsuranList : MutableList<AngsuranModel> = mutableListOf()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_simulation_result)

        // Get the parsed data from intent
        inquiryData = intent.getParcelableExtra("simulation_result")

        // The order matters: setupView creates rvAngsuranResultRVAdapter, which setupListener then
        // uses for the item click handler.
        setupView()
        setupListener()
        observeState()
    }

    /**
     * Each Resource state sets the visibility of the same progress bar. An error also shows its
     * message, a success with data shows a confirmation dialog whose OK button closes the screen,
     * and an empty state offers to open the login screen.
     */
    fun observeState() {
        viewModel.emailResultLive.observe(this) { result ->
            when (result) {

                is CreditSimulationViewModel.Resource.ErrorState -> {
                    val crdtProgrs =
                        findViewById<ProgressBar>(ResourceIds.pb_loading_simulation_result)
                    crdtProgrs.visibility = View.GONE
                    showError(result.message)
                }
                is CreditSimulationViewModel.Resource.LoadingState -> {
                    val crdtProgrs =
                        findViewById<ProgressBar>(ResourceIds.pb_loading_simulation_result)
                    crdtProgrs.visibility = View.VISIBLE
                }

                is CreditSimulationViewModel.Resource.SuccessState -> {
                    val crdtProgrs =
                        findViewById<ProgressBar>(ResourceIds.pb_loading_simulation_result)
                    crdtProgrs.visibility = View.GONE
                    // A success with null data only hides the progress bar and shows no dialog.
                    result.data?.let {
                        buildAlertDialog {
                            setMessage("Berhasil, permintaan Anda sedang diproses")
                            setNegativeButton(android.R.string.ok) {
                                it.dismiss()
                                finish()
                            }
                        }.show()
                    }
                }
                is CreditSimulationViewModel.Resource.EmptyState -> {
                    val crdtProgrs =
                        findViewById<ProgressBar>(ResourceIds.pb_loading_simulation_result)
                    crdtProgrs.visibility = View.GONE

                    // Only an icon and two buttons are set here; the button labelled yes opens the
                    // login deep link and the one labelled no just dismisses the dialog.
                    buildAlertDialog {
                        setIconRes(R.drawable.dialog_icon) // Ikon dialog
                        setNegativeButton(android.R.string.yes) {
                            // Navigating to login screen via deep link
                            this@SimulationResultActivity.openDeepLink("sellara://login")
                        }
                        setPositiveButton(android.R.string.no) {
                            it.dismiss() // Hanya dismiss jika pilih "No"
                        }
                    }.show()


                }

            }
        }

    }

    /**
     * Fills every view from the intent extras and inquiryData, then chooses which loan option to
     * show first: the one whose tenor equals selected_tenor, or else the first option after a one
     * second delay.
     */
    fun setupView() {

        // Set car data
        findViewById<TextView>(ResourceIds.tv_car_data).text = intent.getStringExtra("car_data")

        // Set price and trade-in
        val price = if (intent.getStringExtra("price").toString() != "") intent.getStringExtra("price")?.replace(",","")?.toInt() else 0
        // The price above is parsed from a string extra with commas removed, so "350,000,000"
        // becomes 350000000 and an empty string gives 0. A missing extra becomes the text "null",
        // which is not empty, so the safe calls yield a null price. The trade-in defaults to 0.
        val tradeIn = intent.getIntExtra("car_tradIn", 0)


        // Format price and trade-in as currency
        if (price != null) {
            // With a null price this whole labelling block is skipped, and the labels keep their
            // layout text.
            findViewById<TextView>(ResourceIds.tv_car_price).text = CurrencyFormatter.formatRupiah(price)
            if (intent.getBooleanExtra("cek_tradIn", false) == true) {
                // If the trade-in is worth more than the car, for example a trade-in of
                // 320,000,000 against a price of 300,000,000, the info text is shown and the two
                // labels swap wording.
                if (tradeIn > price){
                    findViewById<TextView>(ResourceIds.tv_down_payment_info).visibility = View.VISIBLE
                    findViewById<TextView>(ResourceIds.tv_down_payment_label).text = "Uang Muka Dari Trade In"
                    findViewById<TextView>(ResourceIds.tv_trade_in_label).text = "Harga Trade In"
                }
                else{
                    findViewById<TextView>(ResourceIds.tv_down_payment_info).visibility = View.GONE
                    findViewById<TextView>(ResourceIds.tv_trade_in_label).text = "Uang Muka dari Trade In"
                    findViewById<TextView>(ResourceIds.tv_down_payment_label).text = "Uang Muka"
                }
            } else {
                findViewById<TextView>(ResourceIds.tv_down_payment_info).visibility = View.GONE
                findViewById<TextView>(ResourceIds.tv_trade_in_label).text = "Uang Muka dari Trade In"
                findViewById<TextView>(ResourceIds.tv_down_payment_label).text = "Uang Muka"
            }
        }

        // The trade-in amount is always formatted, but its value and label are visible only when
        // the cek_tradIn extra is true.
        findViewById<TextView>(ResourceIds.tv_trade_in_value).text = CurrencyFormatter.formatRupiah(tradeIn)
        if (intent.getBooleanExtra("cek_tradIn", false)==true) {
            findViewById<TextView>(ResourceIds.tv_trade_in_value).visibility = View.VISIBLE
            findViewById<TextView>(ResourceIds.tv_trade_in_label).visibility = View.VISIBLE

        } else {
            findViewById<TextView>(ResourceIds.tv_trade_in_value).visibility = View.GONE
            findViewById<TextView>(ResourceIds.tv_trade_in_label).visibility = View.GONE

        }

        // Load car image using Glide
        Glide.with(this)
            .load(inquiryData?.car?.photo)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(findViewById<ImageView>(ResourceIds.iv_car_photo))

        // Setup RecyclerView for angsuran (loan options)
        rvAngsuranResultRVAdapter = AngsuranAdapter()
        // A horizontal LinearLayoutManager shows the tenor options side by side.
        findViewById<RecyclerView>(ResourceIds.rv_angsuran).apply {
            layoutManager = LinearLayoutManager(this@SimulationResultActivity, RecyclerView.HORIZONTAL, false)
            adapter = rvAngsuranResultRVAdapter
        }


        // Everything below needs inquiryData. Without it the tenor list stays empty and the loan
        // fields keep their layout text.
        if (inquiryData != null){
            // Setup WebView for disclaimer
            val rawHtml = inquiryData!!.disclaimer_text
               .replace("<b>", "")
               .replace("</b>", "")

            // The disclaimer, with its bold tags already stripped, is wrapped in a page that loads
            // a font from the app assets and forces p and span text to be left aligned, 12px and
            // black on a transparent background, so the grey WebView background set below shows
            // through.
            val cleanText = "<html><head><style>@font-face {\n" +
                "    font-family: 'MMC';\n" +
                "    src: url('file:///android_asset/fonts/MMCOFFICE-Regular.ttf');\n" +
                "    font-weight: normal;\n" +
                "    font-style: normal;\n" +
                "} p {\n" +
                "        text-align: left !important;\n" +
                "        font-size: 12px !important;\n" +
                "        color : rgb(0, 0, 0) !important;\n" +
                "        font-family: 'MMC' !important;\n" +
                "       \tbackground-color: transparent !important;\n" +
                "        } \n" +
                "        span {\n" +
                "        text-align: left !important; \n" +
                "        font-size: 12px !important;\n" +
                "        font-family: 'MMC' !important;\n" +
                "    \tcolor : rgb(0, 0, 0) !important;\n" +
                "        background-color: transparent !important;\n" +
                "    \t}\n" +
                "        </style></head><body>"+rawHtml+"</body></html>"

            Logger.debug("cek html  = " + cleanText)
            findViewById<WebView>(ResourceIds.wv_disclaimer).apply {
                setBackgroundColor(Color.parseColor("#E3E5E6"))

                loadDataWithBaseURL("file:///android_asset/fonts/MMCOFFICE-Regular.ttf",cleanText, "text/html; charset=utf-8", "UTF-8", null)
            }

            // Each option is checked when its tenor equals selected_tenor; if several options had
            // the same tenor, each would be checked.
            for (loanData in inquiryData!!.data) {
                if (inquiryData!!.selected_tenor == loanData.tenor){
                    angsuranList.add(AngsuranModel(value = loanData.tenor, isChecked = true))
                }
                else{
                    angsuranList.add(AngsuranModel(value = loanData.tenor))
                }
            }
            rvAngsuranResultRVAdapter.submitList(angsuranList)

            Logger.debug("cek data 1 = "+inquiryData!!.data)

            // find returns the first option with the selected tenor, or null when none matches,
            // which leads to the delayed fallback below.
            val selectedLoan = inquiryData!!.data.find { it.tenor == inquiryData!!.selected_tenor }

            // The tenor text uses integer division for the years, so 36 gives "36 Bulan ( 3 Tahun
            // )" and 18 gives "18 Bulan ( 1 Tahun )".
            if (selectedLoan != null) {

                // Format loan details
                val angsuran = "${selectedLoan.tenor} Bulan ( ${selectedLoan.tenor / 12} Tahun )"
                val loanDownPayment = CurrencyFormatter.formatRupiah(selectedLoan.downPayment.toInt())
                val loanInstallment = CurrencyFormatter.formatRupiah(selectedLoan.totalRoundedInstallment.toInt())
                val loanTotal = CurrencyFormatter.formatRupiah(selectedLoan.totalLoan.toInt())
                val interestRate = "${selectedLoan.interestRate} %"

                // Display loan details
                findViewById<TextView>(ResourceIds.tv_tenor_value).text = angsuran

                if (intent.getBooleanExtra("cek_tradIn", false) == true) {
                    // With a trade-in, a down payment larger than the trade-in is shown as the
                    // difference, for example 100,000,000 minus 30,000,000 is shown as 70,000,000.
                    if (selectedLoan.downPayment.toInt() > tradeIn) {
                        findViewById<TextView>(ResourceIds.tv_down_payment_value).text =
                            CurrencyFormatter.formatRupiah(selectedLoan.downPayment.toInt() - tradeIn)
                        if ((selectedLoan.downPayment.toInt() - tradeIn) == 0) {
                            findViewById<TextView>(ResourceIds.tv_down_payment_value).visibility = View.GONE
                            findViewById<TextView>(ResourceIds.tv_down_payment_label).visibility = View.GONE
                            findViewById<TextView>(ResourceIds.tv_down_payment_info).visibility = View.GONE
                        }
                    } else {
                        // When the trade-in covers the down payment or more, the full down payment
                        // is shown unchanged.
                        findViewById<TextView>(ResourceIds.tv_down_payment_value).text =
                            CurrencyFormatter.formatRupiah(selectedLoan.downPayment.toInt())
                    }
                } else {
                    findViewById<TextView>(ResourceIds.tv_down_payment_value).text =
                        CurrencyFormatter.formatRupiah(selectedLoan.downPayment.toInt())
                }
                findViewById<TextView>(ResourceIds.tv_installment_value).text = loanInstallment
                findViewById<TextView>(ResourceIds.tv_total_loan_value).text = loanTotal
                findViewById<TextView>(ResourceIds.tv_interest_rate_value).text = interestRate
            } else {
                // Store data in a local variable first
                val simulationData = inquiryData!!

                // No option matched selected_tenor, so a coroutine waits 1000 ms, rebuilds the
                // list from the captured data and renders the first option. tradeIn is the value
                // read at the start of setupView.
                launch {
                    Logger.debug("cek data 2 = "+simulationData.data)
                    delay(1000)
                    // Clearing first stops the entries added by the loop above from appearing
                    // twice. Because nothing matched, every rebuilt entry starts unchecked.
                    angsuranList.clear()
                    for (loanData in simulationData.data) {
                        if (simulationData.selected_tenor == loanData.tenor){
                            angsuranList.add(AngsuranModel(value = loanData.tenor, isChecked = true))
                        }
                        else{
                            angsuranList.add(AngsuranModel(value = loanData.tenor))
                        }
                    }

                    rvAngsuranResultRVAdapter.submitList(angsuranList)

                    // Set the first item to be checked if data exists
                    if (angsuranList.isNotEmpty()) {
                        // The index always works out to 0, for example 4 - 4 with four options, so
                        // the first entry becomes checked.
                        angsuranList[angsuranList.size - (angsuranList.size)].isChecked = true
                        rvAngsuranResultRVAdapter.notifyDataSetChanged()

                        // data[0] is the same option as angsuranList[0], because the list was just
                        // built from data in the same order.
                        val _selectedLoan = simulationData.data[0]
                        val angsuran =
                            "${_selectedLoan.tenor} Bulan ( ${_selectedLoan.tenor / 12} Tahun )"
                        val loanDownPayment =
                            CurrencyFormatter.formatRupiah(_selectedLoan.downPayment.toInt())
                        val loanInstallment =
                            CurrencyFormatter.formatRupiah(_selectedLoan.totalRoundedInstallment.toInt())
                        val loanTotal =
                            CurrencyFormatter.formatRupiah(_selectedLoan.totalLoan.toInt())
                        val interestRate = "${_selectedLoan.interestRate} %"

                        // Display loan details
                        findViewById<TextView>(ResourceIds.tv_tenor_value).text = angsuran

                        // The same down payment rule as for the matched tenor: show the difference
                        // when the down payment is larger than the trade-in, otherwise the full
                        // amount.
                        if (intent.getBooleanExtra("cek_tradIn", false) == true) {
                            if (_selectedLoan.downPayment.toInt() > tradeIn) {
                                findViewById<TextView>(ResourceIds.tv_down_payment_value).text =
                                    CurrencyFormatter.formatRupiah(_selectedLoan.downPayment.toInt() - tradeIn)
                                if ((_selectedLoan.downPayment.toInt() - tradeIn) == 0) {
                                    findViewById<TextView>(ResourceIds.tv_down_payment_value).visibility = View.GONE
                                    findViewById<TextView>(ResourceIds.tv_down_payment_label).visibility =
                                        View.GONE
                                    findViewById<TextView>(ResourceIds.tv_down_payment_info).visibility = View.GONE
                                }
                            } else {
                                findViewById<TextView>(ResourceIds.tv_down_payment_value).text =
                                    CurrencyFormatter.formatRupiah(_selectedLoan.downPayment.toInt())
                            }
                        } else {
                            findViewById<TextView>(ResourceIds.tv_down_payment_value).text =
                                CurrencyFormatter.formatRupiah(_selectedLoan.downPayment.toInt())
                        }
                        findViewById<TextView>(ResourceIds.tv_installment_value).text = loanInstallment
                        findViewById<TextView>(ResourceIds.tv_total_loan_value).text = loanTotal
                        findViewById<TextView>(ResourceIds.tv_interest_rate_value).text = interestRate
                    }
                }
            }
        }
    }
    /**
     * The toolbar's navigation button closes the screen. The list and email handlers read
     * inquiryData and the intent extras when they fire, not when they are attached.
     */
    fun setupListener() {
        findViewById<Toolbar>(ResourceIds.toolbar_simulation_result).setNavigationOnClickListener {
            finish()
        }


        // data is the clicked position and is used as an index into angsuranList. Tapping the
        // checked option only unchecks it and leaves the loan figures as they were. Tapping
        // another option checks only that one and shows its figures.
        rvAngsuranResultRVAdapter.setOnItemClick { data ->

            if (angsuranList[data].isChecked){
                angsuranList[data].isChecked = false
                rvAngsuranResultRVAdapter.notifyDataSetChanged()
            }
            else{
                angsuranList.forEach { it.isChecked = false }  // Uncheck all items

                // Set the selected item (assuming data is the index of the clicked item)

                angsuranList[data].isChecked = true
                rvAngsuranResultRVAdapter.notifyDataSetChanged()

                // The trade-in is read again from the intent because the value in setupView is
                // local to that method.
                val tradeIn = intent.getIntExtra("car_tradIn", 0)
                // The loan is found by the tenor of the clicked entry. If inquiryData is null or
                // no option has that tenor, the list still changes but the figures do not.
                val selectedLoan = if (inquiryData == null){
                   null
                } else{
                    inquiryData!!.data.find { it.tenor == angsuranList[data].value
                    }
                }
                if (selectedLoan != null) {

                    // Format loan details
                    val angsuran = "${selectedLoan.tenor} Bulan ( ${selectedLoan.tenor / 12} Tahun )"
                    val loanDownPayment = CurrencyFormatter.formatRupiah(selectedLoan.downPayment.toInt())
                    val loanInstallment = CurrencyFormatter.formatRupiah(selectedLoan.totalRoundedInstallment.toInt())
                    val loanTotal = CurrencyFormatter.formatRupiah(selectedLoan.totalLoan.toInt())
                    val interestRate = "${selectedLoan.interestRate} %"

                    // Display loan details
                    findViewById<TextView>(ResourceIds.tv_tenor_value).text = angsuran

                    // The same down payment rule as in setupView: subtract the trade-in only when
                    // the down payment is larger than it.
                    if (intent.getBooleanExtra("cek_tradIn", false)==true) {
                        if (selectedLoan.downPayment.toInt() > tradeIn){
                            findViewById<TextView>(ResourceIds.tv_down_payment_value).text =
                                CurrencyFormatter.formatRupiah(selectedLoan.downPayment.toInt()-tradeIn)
                            if ((selectedLoan.downPayment.toInt()-tradeIn) == 0){
                                findViewById<TextView>(ResourceIds.tv_down_payment_value).visibility = View.GONE
                                findViewById<TextView>(ResourceIds.tv_down_payment_label).visibility = View.GONE
                                findViewById<TextView>(ResourceIds.tv_down_payment_info).visibility = View.GONE
                            }
                        }
                        else{
                            findViewById<TextView>(ResourceIds.tv_down_payment_value).text =
                                CurrencyFormatter.formatRupiah(selectedLoan.downPayment.toInt())

                        }
                    } else {
                        findViewById<TextView>(ResourceIds.tv_down_payment_value).text =
                            CurrencyFormatter.formatRupiah(selectedLoan.downPayment.toInt())
                    }
                    findViewById<TextView>(ResourceIds.tv_installment_value).text = loanInstallment
                    findViewById<TextView>(ResourceIds.tv_total_loan_value).text = loanTotal
                    findViewById<TextView>(ResourceIds.tv_interest_rate_value).text = interestRate
                }
            }

        }

        // Event listener for send result to email button
        val btnEmailResult = findViewById<Button>(ResourceIds.btn_send_to_email_credit_simulation)
        btnEmailResult.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                // Nothing is sent while inquiryData is null. The prediction id comes from the
                // intent and defaults to 0.
                inquiryData?.let {
                    val dataPost = PostInquiryToEmail(it.history_id,intent.getIntExtra("prediction_id", 0), "")

                   // The request runs in a coroutine, and its loading, error, empty or success
                   // state comes back through emailResultLive, which observeState handles.
                   launch {
                        viewModel.sendResultToEmail(dataPost)
                    }
                }
            }
        })
    }

    companion object
}
