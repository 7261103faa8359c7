/*
 * Runs the form for booking a test drive, gathering a vehicle, a dealer, a date and time, and
 * contact details, then hands a TestDrivePost to the view model. The car list and the navigation
 * result come back through view-model LiveData observed on the view lifecycle. The dealer comes
 * either from the "dealer" argument, which locks it, or from DealerActivity via onActivityResult.
 * Arguments are read before and after the form is built, so the car adapter must exist before any
 * handler that reads it. A navigation state of GotoSales opens a sales link, while Empty just
 * closes the host activity.
 */
package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken
import com.newrelic.agent.android.instrumentation.Instrumented
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.features.testdrive.model.Sales
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDrivePost
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.DecimalFormat
import java.util.Calendar

@Instrumented
class TestDriveAddFragment : BaseVmFragment<ProfileTestDriveViewModel>() {

    /**
     * Holds the same items as cars; the spinner's selected position indexes both, so they must
     * stay in step.
     */
    private lateinit var adapterCar: ArrayAdapter<CarModel.Data>
    /**
     * Passed into both the submitted post and the sales link query.
     */
    private var qrCode: String? = null
    /**
     * Mirrors the adapter so the item-selected handler can read the disclaimer by position.
     */
    private var cars: MutableList<CarModel.Data> = mutableListOf<CarModel.Data>()
    /**
     * Set either from the "dealer" argument or from the picker result; submit throws if it is
     * still null once the dealer text is non-empty.
     */
    private var dealerId: String? = null

    class SalesListTypeToken : TypeToken<List<Sales>>()
    class DealerTypeToken : TypeToken<DealerModel.Data>()

    /**
     * Koin resolves the view model with this fragment as its owner, so its state lives as long as
     * the fragment does.
     */
    override val viewModel: ProfileTestDriveViewModel by viewModel(owner = { ViewModelOwner.from(this, this) })

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_test_drive_add, group, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first, because adapterCar is lateinit and the other setup steps attach handlers
        // that read it.
        setupCarSpinner()
        setupForm()
        // Runs after setupForm, so a dealer argument overwrites the text and disables the picker
        // row that setupForm made clickable.
        loadArguments()
        setupSubmit()
        observeViewState()

        showProgress("Please Wait..")
        // Posting defers screen tracking until after the current layout pass.
        view.post {
            onViewPosted()
        }
    }

    private fun handleSalesEvent(state: ProfileTestDriveViewModel.NavState) {
        when (state) {
            is ProfileTestDriveViewModel.NavState.Empty -> activity?.finish()
            is ProfileTestDriveViewModel.NavState.GotoSales -> {
                val urlLoginBuilder = Uri.Builder()
                urlLoginBuilder.scheme("sellara")
                urlLoginBuilder.authority("sales")
                urlLoginBuilder.appendQueryParameter("qrCodeId", qrCode)
                urlLoginBuilder.appendQueryParameter("listSales", state.sales)
                urlLoginBuilder.appendQueryParameter("dataId", state.dataId)
                val urlLogin = urlLoginBuilder.build().toString()
                Logger2.log(urlLogin)
                NavigationHelper.openUrl(this, urlLogin)
                // The activity is closed after the link is handed off, in both branches.
                activity?.finish()
            }
        }
    }

    private fun onCarsLoaded(carId: String?, data: List<CarModel.Data>) {
        adapterCar.clear()
        adapterCar.addAll(data)
        cars.clear()
        cars.addAll(data)

        // carId must parse as an Int; when several items share that id, the last matching index
        // stays selected.
        carId?.let {
            data.indices.forEach { i ->
                if (it.toInt() == data[i].car_id) {
                    requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle).setSelection(i)
                }
            }
        }
    }

    private fun onViewPosted() {
        trackScreen()
    }

    /**
     * The dialog and seconds are ignored; only hour and minute reach the label.
     */
    private fun onTimeSet(
            twoDigits: DecimalFormat,
            view: TimePickerDialog?,
            hourOfDay: Int,
            minute: Int,
            second: Int
    ) {
        // Example: hour 9 and minute 5 give "09:05".
        val time = twoDigits.format(hourOfDay) + ":" + twoDigits.format(minute)
        requireView().findViewById<TextView>(R.id.selectTime).text = time
        // Switching to black marks the label as filled in.
        requireView().findViewById<TextView>(R.id.selectTime).setTextColorRes(R.color.black)
    }

    private fun onDateSet(
            twoDigits: DecimalFormat,
            view: DatePickerDialog?,
            year: Int,
            monthOfYear: Int,
            dayOfMonth: Int
    ) {
        // monthOfYear is zero-based, so it is shifted by one; day 5 and monthOfYear 0 give
        // "05-01-" followed by the year.
        val date = (twoDigits.format(dayOfMonth) + "-" + twoDigits.format(monthOfYear + 1) + "-"
                + twoDigits.format(year))

        requireView().findViewById<TextView>(R.id.selectDate).text = date
        requireView().findViewById<TextView>(R.id.selectDate).setTextColorRes(R.color.black)
    }

    private fun onDealerResult(data: Intent?) {
        // Missing extras leave dealerId null and the label empty, which the submit check then
        // rejects as an empty dealer.
        val dealerName = data?.getStringExtra("dealer_name")
        dealerId = data?.getStringExtra("dealer_id")
        requireView().findViewById<TextView>(R.id.dealerSelected).text = dealerName
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or unrelated results are ignored, so an earlier dealer choice stays in place.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            onDealerResult(data)
        }
    }

    override fun onAction() {
        // The true flag is passed to openUrl before the activity is closed.
        NavigationHelper.openUrl(this, "sellara://login", true)
        activity?.finish()
    }

    private fun loadArguments() {
        val salesRaw = arguments?.getString("sales")
        qrCode = arguments?.getString("qrcode")
        salesRaw?.let {
            // The JSON is parsed as a List of Sales through the token's generic type.
            viewModel.updateSales(Gson().fromJson(it, SalesListTypeToken().type))
        }

        val dealerRaw = arguments?.getString("dealer")
        dealerRaw?.let {
            // Malformed JSON and a null parse result both skip the dealer block, leaving the
            // picker usable.
            val dealer = try { Gson().fromJson<DealerModel.Data>(it, DealerTypeToken().type) } catch (e: JsonSyntaxException) { null } ?: return@let
            dealerId = dealer.dealer_id.toString()
            requireView().findViewById<TextView>(R.id.dealerSelected).text = dealer.nickname
            // Disabling the row prevents it from performing the click that opens the dealer
            // picker; tapping the label shows a message instead.
            requireView().findViewById<RelativeLayout>(R.id.selectDealer).isEnabled = false
            requireView().findViewById<TextView>(R.id.dealerSelected).setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    showMessage("Dealer tidak dapat dirubah")
                }
            })
        }
    }

    private fun observeViewState() {
        viewModel.navigation.observe(viewLifecycleOwner) {
            handleSalesEvent(it)
        }
    }

    private fun setupCarSpinner() {
        // The dropdown shows each item through its toString on android.R.id.text1.
        adapterCar = ArrayAdapter<CarModel.Data>(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        // Read once here and used to preselect the vehicle when the list arrives.
        val carId = arguments?.getString("carId")
        viewModel.carList.observe(viewLifecycleOwner) { data ->
            onCarsLoaded(carId, data)
        }
        requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle).adapter = adapterCar
        // The fetch starts after the observer is attached, so its result reaches onCarsLoaded.
        launch { viewModel.getListCar() }
    }

    private fun setupSubmit() {
        requireView().findViewById<RelativeLayout>(R.id.btnSubmit).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // The checks run in order (dealer, date, time, then name, address, phone, email),
                // and the first failure stops the submission.
                when {
                    requireView().findViewById<TextView>(R.id.dealerSelected).text.toString().isEmpty() -> {
                        Toast.makeText(requireActivity(), R.string.empty_dealer, Toast.LENGTH_SHORT).show()
                    }
                    requireView().findViewById<TextView>(R.id.selectDate).text.toString().isEmpty() -> {
                        Toast.makeText(requireActivity(), R.string.empty_date, Toast.LENGTH_SHORT).show()
                    }
                    requireView().findViewById<TextView>(R.id.selectTime).text.toString().isEmpty() -> {
                        Toast.makeText(requireActivity(), R.string.empty_time, Toast.LENGTH_SHORT).show()
                    }
                    else -> {
                        val name = requireView().findViewById<EditText>(R.id.edtName)
                        // The name must be at least 3 characters and the address at least 13.
                        if (!name.validateMinLength(getString(R.string.name_min_3_characters), 3)) return
                        val address = requireView().findViewById<EditText>(R.id.edtAddress)
                        if (!address.validateMinLength(getString(R.string.address_min_13_characters), 13)) return
                        val phone = requireView().findViewById<EditText>(R.id.edtPhone)
                        if (!phone.validateNotEmpty(getString(R.string.empty_phone))) return
                        val email = requireView().findViewById<EditText>(R.id.edtemail)
                        if (!email.validateNotEmpty(getString(R.string.empty_email))) return
                        // INVALID_POSITION means nothing is selected, which makes the car id an
                        // empty string.
                        val selectedCar = requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle).selectedItemPosition

                        val values = TestDrivePost(
                                address.text.toString(),
                                email.text.toString(),
                                name.text.toString(),
                                phone.text.toString(),
                                (if (selectedCar != Spinner.INVALID_POSITION) adapterCar.getItem(selectedCar) else null)?.car_id?.toString() ?: "",
                                dealerId ?: throw IllegalArgumentException("dealer id no found"),
                                requireView().findViewById<TextView>(R.id.selectDate).text.toString(),
                                requireView().findViewById<TextView>(R.id.selectTime).text.toString(),
                                qrCode
                        )
                        // The view model's navigation result then drives handleSalesEvent.
                        launch { viewModel.onSubmit(values) }
                    }
                }
            }
        })
    }

    private fun setupForm() {
        // The "*" markers flag the required fields.
        requireView().findViewById<TextView>(R.id.dealerSelected).highlightTextHintLinks(arrayOf("*"))
        requireView().findViewById<TextView>(R.id.selectDate).highlightTextHintLinks(arrayOf("*"))
        requireView().findViewById<TextView>(R.id.selectTime).highlightTextHintLinks(arrayOf("*"))
        requireView().findViewById<EditText>(R.id.edtName).highlightEditTextLinks(arrayOf("*"))
        requireView().findViewById<EditText>(R.id.edtAddress).highlightEditTextLinks(arrayOf("*"))
        requireView().findViewById<EditText>(R.id.edtPhone).highlightEditTextLinks(arrayOf("*"))
        requireView().findViewById<EditText>(R.id.edtemail).highlightEditTextLinks(arrayOf("*"))

        requireView().findViewById<RelativeLayout>(R.id.selectDealer).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                val selectedPos = requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle).selectedItemPosition
                // The dealer picker opens only once a vehicle is selected, because it filters by
                // that car.
                if (selectedPos != Spinner.INVALID_POSITION) {
                    val selectedItem = adapterCar.getItem(selectedPos)
                    val intent = IntentHelper.createIntent(requireActivity(), DealerActivity::class.java, arrayOf())
                    intent.putExtra("result", true)
                    intent.putExtra("from", "test_drive")
                    // The car's dealer_test_drive value is sent under the "carType" key, with
                    // car_id beside it.
                    intent.putExtra("carType", selectedItem?.dealer_test_drive)
                    intent.putExtra("carId", selectedItem?.car_id)
                    startActivityForResult(intent, REQUEST_CODE)
                }
            }
        })

        val carSpinner = requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle)
        // Positions come from the adapter, which cars mirrors, so cars[i] is the selected vehicle.
        carSpinner.setOnItemSelected { i, _ ->
            requireView().findViewById<TextView>(R.id.disclaimer).text = cars.get(i).disclaimer
        }

        // The pattern "00" pads single digits to two places and leaves longer numbers, such as the
        // year, whole.
        val format = DecimalFormat("00")
        val datePickerDialog = DatePickerDialog.newInstance(
                { dlg, year, month, day -> onDateSet(format, dlg, year, month, day) })
        // The minimum date is the moment the form is built, so earlier days cannot be picked.
        datePickerDialog.setMinDate(Calendar.getInstance())
        requireView().findViewById<TextView>(R.id.selectDate).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // Both dialogs are built once and shown again on each tap; if there is no fragment
                // manager, nothing is shown.
                fragmentManager?.let { datePickerDialog.show(it, "date") }
            }
        })

        val timePickerDialog = TimePickerDialog.newInstance(
                { dlg, hourOfDay, minute, second -> onTimeSet(format, dlg, hourOfDay, minute, second) }, true
        )
        requireView().findViewById<TextView>(R.id.selectTime).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                fragmentManager?.let { timePickerDialog.show(it, "time") }
            }
        })

        // Fields are prefilled only when profile data exists, and the user can still edit them.
        viewModel.getProfileData()?.let { userData ->
            requireView().findViewById<EditText>(R.id.edtName).setText(userData.fullname)
            requireView().findViewById<EditText>(R.id.edtAddress).setText(userData.address)
            requireView().findViewById<EditText>(R.id.edtPhone).setText(userData.phone)
            requireView().findViewById<EditText>(R.id.edtemail).setText(userData.email)
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        val TAG: String = TestDriveAddFragment::class.java.name
        val tag: String get() = TAG

        /**
         * Shared with onActivityResult, which uses it to match the dealer picker's result.
         */
        private val REQUEST_CODE = 101

        /**
         * The bundle may carry "sales", "qrcode", "dealer" and "carId", read by loadArguments and
         * setupCarSpinner.
         */
        fun newInstance(bundle: Bundle?): DialogFragmentType = TestDriveAddFragment().apply { arguments = bundle }
    }

    fun trackScreen() {
        // Logs a screen event with a "current_page" attribute, once per view creation.
        setMoengageLogEvent("Book Test Drive - Form") {
            add("current_page" to "Book Test Drive")
        }
    }
}
