/*
 * Runs a form for booking a vehicle service: the user picks a vehicle, a service type and
 * sub-type, a dealer, a date, a time and an optional coupon, then submits. onViewCreated wires the
 * views, reads the launch arguments and starts observing the BookingSummary view model, whose
 * vehicle and service-type lists fill three spinners. The dealer and coupon pickers are separate
 * activities whose results come back through onActivityResult and are kept in fields. The coupon
 * result can narrow which dates the date picker allows. Submitting builds a ServiceBookingPost
 * from the views and those fields and hands it to the view model, which replies through LiveData.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.google.gson.reflect.TypeToken

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog

import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.dealer.model.DealerModel
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import id.co.sellara.mitsubishimotors.features.servicebooking.AvailableCouponsActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.model.Sales
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingPost
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel

import java.text.DecimalFormat
import java.util.Calendar

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Doubles as the date picker's listener, so every DatePickerDialog built with newInstance(this)
 * reports back through onDateSet.
 */
class ServiceBookingAddFragment : BaseVmFragment<BookingSummary>(),
    DatePickerDialog.OnDateSetListener {

    override val viewModel: BookingSummary by viewModel()

    /**
     * Opens the login link with the flag set to true, then finishes the host activity so the form
     * is not left behind it.
     */
    override fun onAction() {
        NavigationHelper.openUrl(this, "sellara://login", true)
        activity?.finish()
    }

    companion object {
        val TAG: String = ServiceBookingAddFragment::class.java.name

        /**
         * The bundle is kept as-is as the fragment arguments; readArguments and the selectors look
         * for the keys "sales", "qrcode", "dealer", "dealerName", "dealerId", "serviceTypeId",
         * "subId" and "vehicleId".
         */
        fun newInstance(bundle: Bundle?): DialogFragmentType {
            val f = ServiceBookingAddFragment()
            f.arguments = bundle
            return f
        }
    }

    /**
     * Bounds in yyyy-MM-dd form taken from the coupon result; when set they replace the default
     * minimum and maximum dates.
     */
    private var startDate: String? = null
    private var endDate: String? = null
    /**
     * Dates in yyyy-MM-dd form from the coupon result; when set, only these days can be picked.
     */
    private var rangeDates: Array<String>? = null
    /**
     * Rebuilt whenever the coupon changes or is cleared, so constraints applied by an earlier
     * click are dropped.
     */
    private lateinit var datePick: DatePickerDialog
    private lateinit var adapterVehicle: ArrayAdapter<VehicleModel.Data>
    private lateinit var adapterServiceType: ArrayAdapter<ServiceBookingServiceModel.Data>
    private lateinit var adapterSubServiceType: ArrayAdapter<ServiceBookingServiceModel.SubsModel>
    /**
     * Kept as a string because it comes from intent extras or arguments; it is parsed to Int only
     * when sent to the coupon screen.
     */
    private var dealerId: String? = null
    private var qrCodeId: String? = null
    /**
     * The picked day in yyyy-MM-dd form, set only by onDateSet; the screen shows dd-MM-yyyy
     * instead.
     */
    private var date: String? = null

    /**
     * Must run before setupSpinners, which attaches these lateinit adapters to the spinners.
     */
    private fun initAdapters() {
        adapterVehicle = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        adapterServiceType = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        adapterSubServiceType = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
    }

    /**
     * Called after the service types load; each item whose id equals the argument parsed as Int
     * gets selected, so with duplicate ids the last one wins.
     */
    private fun selectServiceTypeFromArguments() {
        arguments?.getString("serviceTypeId")?.let { serviceTypeId ->
            for (i in 0 until adapterServiceType.count) {
                val item = adapterServiceType.getItem(i)
                if (item != null && item.id == serviceTypeId.toInt()) {
                    requireView().findViewById<Spinner>(R.id.serviceTypeSpinner)
                        .setSelection(i, true)
                }
            }
        }
    }

    /**
     * Called from the service-type selection handler once the sub list has been refilled, so the
     * lookup sees the subs of the current service type.
     */
    private fun selectSubServiceTypeFromArguments() {
        arguments?.getString("subId")?.let { serviceTypeId ->
            for (i in 0 until adapterSubServiceType.count) {
                val item = adapterSubServiceType.getItem(i)
                if (item != null && item.id == serviceTypeId.toInt()) {
                    requireView().findViewById<Spinner>(R.id.subServiceTypeSpinner)
                        .setSelection(i, true)
                }
            }
        }
    }

    private fun fetchVehicleByPlate(plate: String?) {
        Logger2.info("plate number $plate")
        // A null plate becomes an empty string, so the view model always gets a non-null value.
        viewModel.checkPlateNumber(plate ?: "")
    }

    private fun setupDatePicker() {
        // The "00" pattern pads single digits, so hour 9 and minute 5 become "09:05".
        val df = DecimalFormat("00")
        datePick = DatePickerDialog.newInstance(this)

        val serviceDate = requireView().findViewById<TextView>(R.id.selectDate)

        serviceDate.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View?) {
                // Limits are worked out on each click, so they stay relative to the current day:
                // by default from tomorrow to one year from now.
                val cal = Calendar.getInstance()
                val minDate = Calendar.getInstance()
                minDate.add(Calendar.YEAR, 1)
                cal.add(Calendar.DAY_OF_YEAR, 1)

                datePick.setMinDate(cal) // minDate
                datePick.setMaxDate(minDate) // maxDate

                // Coupon bounds are applied after the defaults and replace them; the !! means a
                // value that doesn't parse as yyyy-MM-dd throws here.
                startDate?.let {
                    datePick.setMinDate(it.toCalendar("yyyy-MM-dd")!!) // minDate
                }
                endDate?.let {
                    datePick.setMaxDate(it.toCalendar("yyyy-MM-dd")!!) // maxDate
                }
                // Restricts the picker to the coupon's listed days within the bounds set above.
                rangeDates?.let {
                    val lists = it.map { dt ->
                        dt.toCalendar("yyyy-MM-dd")!!
                    }
                    datePick.setSelectableDays(lists.toTypedArray())
                }

                fragmentManager?.let { datePick.show(it, "date") }
            }
        })

        // The last argument requests 24-hour mode, so the text is in "HH:mm" form.
        val tpd = TimePickerDialog.newInstance(
            { _, hourOfDay, minute, _ ->
                val text = "${df.format(hourOfDay)}:${df.format(minute)}"
                requireView().findViewById<TextView>(R.id.selectTime).text = text
                requireView().findViewById<TextView>(R.id.selectTime).let { v ->
                    ViewUtils.setTextColorRes(v, R.color.text_filled)
                }
            },
            true
        )

        // Times are limited to 09:00 through 16:00.
        tpd.setMinTime(9, 0, 0)
        tpd.setMaxTime(16, 0, 0)

        val timeServiceBookingBtn =
            requireView().findViewById<TextView>(R.id.selectTime)

        timeServiceBookingBtn.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View?) {
                fragmentManager?.let { tpd.show(it, "time") }
            }
        })
    }

    /**
     * Sets the dealer picker (request 101), the coupon picker (request 102) and the coupon clear
     * button; their results are handled in onActivityResult.
     */
    private fun setupClickListeners() {
        requireView().findViewById<RelativeLayout>(R.id.selectDealer)
            .setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) {
                    val selectedServicePosition =
                        requireView().findViewById<Spinner>(R.id.serviceTypeSpinner).selectedItemPosition
                    // Position 0 is the placeholder service type, so the dealer list opens only
                    // once a real service type is chosen and its id can be sent along.
                    if (selectedServicePosition > 0) {
                        val intent = Intent(requireActivity(), DealerActivity::class.java)
                        intent.putExtra("result", true)
                        intent.putExtra("from", "service_booking")
                        val item = adapterServiceType.getItem(selectedServicePosition)
                        intent.putExtra(
                            "serviceId",
                            item?.id.toString()
                        )
                        startActivityForResult(intent, 101)
                    } else {
                        showMessage("Mohon pilih jenis service terlebih dahulu")
                    }
                }
            })

        requireView().findViewById<RelativeLayout>(R.id.selectCoupon).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                val intent = Intent(requireActivity(), AvailableCouponsActivity::class.java)

                // Null until a date is picked, so the coupon screen may get no date.
                intent.putExtra("date", date)

                // selectedItemPosition is -1 only when the spinner has no item; otherwise the
                // selected vehicle's types, joined with the default ", " separator, and its year
                // are sent.
                if (requireView().findViewById<Spinner>(R.id.spinnerSelectCar)!!.selectedItemPosition >= 0) {
                    intent.putExtra(
                        "extraType",
                        adapterVehicle.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectCar)
                                .selectedItemPosition)?.types?.joinToString()
                    )
                    intent.putExtra(
                        "vehicle_year",
                        adapterVehicle.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectCar)
                                .selectedItemPosition)?.vehicle_year?.toString()?.toInt()
                    )
                }
                // A dealer id that is not numeric would throw when parsed here.
                intent.putExtra("dealer_id", dealerId?.toInt())
                if (requireView().findViewById<Spinner>(R.id.serviceTypeSpinner).count > 0) {
                    intent.putExtra(
                        "service_id",
                        adapterServiceType.getItem(requireView().findViewById<Spinner>(R.id.serviceTypeSpinner).selectedItemPosition)?.id
                    )
                }
                if (adapterSubServiceType.count > 0) {
                    intent.putExtra(
                        "service_sub_id",
                        adapterSubServiceType.getItem(requireView().findViewById<Spinner>(R.id.subServiceTypeSpinner).selectedItemPosition)?.id
                    )
                }
                // An empty user id is sent as 0.
                intent.putExtra(
                    "user_id",
                    UserSession.userId.let {
                        if (it.isNotEmpty()) it.toInt() else 0
                    }
                )
                startActivityForResult(intent, 102)
            }
        })

        // Clearing the coupon drops its date limits and the picked date together, so a date chosen
        // under those limits cannot outlive them.
        requireView().findViewById<ImageView>(R.id.btnCouponClear).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                requireView().findViewById<TextView>(R.id.serviceCouponTxt).text = ""
                endDate = null
                startDate = null
                date = null
                rangeDates = null
                datePick = DatePickerDialog.newInstance(this@ServiceBookingAddFragment)
                requireView().findViewById<TextView>(R.id.selectDate).text = ""
            }
        })
    }

    /**
     * Called only for a RESULT_OK reply to request 101; dealer_id stays a string until it is
     * posted.
     */
    private fun handleDealerResult(data: Intent?) {
        val dealerName = data?.getStringExtra("dealer_name")
        dealerId = data?.getStringExtra("dealer_id")
        requireView().findViewById<TextView>(R.id.dealerSelected).text = dealerName
    }

    /**
     * Order matters: adapters exist before spinners use them, and the spinner observers are in
     * place before the loads below deliver data.
     */
    private fun setupInputs() {
        initAdapters()
        setupSpinners()
        setupDatePicker()

        val modifiedString2 = requireView().findViewById<TextView>(R.id.dealerSelected)
        modifiedString2.highlightTextHintLinks(arrayOf("*"))
        val modifiedString3 = requireView().findViewById<TextView>(R.id.selectDate)
        modifiedString3.highlightTextHintLinks(arrayOf("*"))
        val modifiedString4 = requireView().findViewById<TextView>(R.id.selectTime)
        modifiedString4.highlightTextHintLinks(arrayOf("*"))

        // The two loads run in separate coroutines, so vehicles and service types may arrive in
        // either order; each LiveData observer handles its own list.
        launch {
            viewModel.getVehicle()
        }
        launch {
            viewModel.getServiceType()
        }
    }

    /**
     * Logs a "service_booking" event whose only key is given a null value.
     */
    private fun openServiceBookingPage() {
        val bundle = Bundle()
        bundle.putString("service_booking_create", null)
        trackEvent("service_booking", bundle)
    }


    /**
     * Runs after setupInputs because it writes to views and the view model that are already set
     * up.
     */
    private fun readArguments() {
        // Handle Sales argument
        arguments?.getString("sales")?.let {
            // The JSON is read as a list of Sales through a TypeToken, since a generic list type
            // can't be given as a plain class.
            val sale = Gson().fromJson<List<Sales>>(it, object : TypeToken<List<Sales>>() {}.type)
            viewModel.setSales(sale)
        }

        // Handle QR code ID argument
        qrCodeId = arguments?.getString("qrcode")

        // Handle Dealer argument
        arguments?.getString("dealer")?.let {
            // Malformed JSON yields null and leaves the block, so the dealer stays selectable; a
            // valid dealer fills dealerId and locks the dealer picker.
            val dealer = try { Gson().fromJson<DealerModel.Data>(it, object : TypeToken<DealerModel.Data>() {}.type) } catch (e: JsonSyntaxException) { null } ?: return@let
            dealerId = dealer.dealer_id.toString()
            requireView().findViewById<TextView>(R.id.dealerSelected).text = dealer.nickname
            requireView().findViewById<RelativeLayout>(R.id.selectDealer).isEnabled =
                false

            requireView().findViewById<TextView>(R.id.dealerSelected)
                .setOnClickListener(object : SafeClickListener() {
                    override fun onThrottledClick(view: View?) {
                        showMessage("Dealer tidak dapat dirubah")
                    }
                })
        }

        // Handle Dealer Name argument
        arguments?.getString("dealerName")?.let { dealerName ->
            dealerId = arguments?.getString("dealerId")
            requireView().findViewById<TextView>(R.id.dealerSelected).text = dealerName
        }
    }

    /**
     * Reacts to three view-model streams: navigation after submit, the vehicle dialog trigger and
     * a plate check being dismissed.
     */
    private fun observeViewModel() {
        viewModel.navigation.observe(viewLifecycleOwner) { state ->
            when (state) {
                is BookingSummary.UiState.SuccessAdd -> {
                    // Records a tracking event with the user, vehicle and dealer ids from the
                    // returned booking.
                    submitBooking(state.data)
                }
                is BookingSummary.UiState.SbGotoSales -> {
                    // Builds a link on the app's own scheme with authority "sales" and the QR code
                    // id, sales list and data id as query parameters, opens it and finishes the
                    // activity.
                    val uri = Uri.Builder().apply {
                        scheme("sellara")
                        authority("sales")
                        appendQueryParameter("qrCodeId", qrCodeId)
                        appendQueryParameter("listSales", state.sales)
                        appendQueryParameter("dataId", state.data_id)
                    }.build().toString()

                    Logger2.info(uri)
                    NavigationHelper.openDeepLink(this, uri)
                    activity?.finish()
                }
                else -> {}
            }
        }

        // A false value means the plate dialog should be shown for the vehicle now selected in the
        // spinner.
        viewModel.dialogIsDismissed.observe(viewLifecycleOwner) { dismiss ->
            if (!dismiss) {
                adapterVehicle.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectCar)!!.selectedItemPosition).let { data ->
                    if (data != null) showVehicleDialog(data)
                }
            }
        }

        // A true value sends the vehicle spinner back to the placeholder at position 0.
        viewModel.dialogCheckPlateNumberIsDismissed.observe(viewLifecycleOwner) { isDenied ->
            if (isDenied) {
                Logger2.debug("CHECKKK KEpanggil")
                requireView().findViewById<Spinner>(R.id.spinnerSelectCar)!!.setSelection(0)
            }
        }
    }

    /**
     * Checks the fields in a fixed order and shows a toast for the first one that is missing:
     * service type, date, time, dealer, then vehicle.
     */
    private fun setupSubmitButton() {
        requireView().findViewById<RelativeLayout>(R.id.btnSubmit).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                if (requireView().findViewById<Spinner>(R.id.serviceTypeSpinner)!!.selectedItemPosition == 0) {
                    Toast.makeText(requireActivity(), "Select Service Type", Toast.LENGTH_SHORT)
                        .show()
                } else if (requireView().findViewById<TextView>(R.id.selectDate)!!.text.toString().length == 0) {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.contact_field_service_date),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<TextView>(R.id.selectTime)!!.text.toString().length == 0) {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.contact_field_service_time),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<TextView>(R.id.dealerSelected).text.toString().length == 0) {
                    Toast.makeText(
                        requireActivity(),
                        getString(R.string.contact_service_field_dealer_id),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (requireView().findViewById<Spinner>(R.id.spinnerSelectCar)!!.selectedItemPosition <= 0) {
                    Toast.makeText(requireActivity(), "Select Car type", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    // Vehicle, service and sub ids come from the spinner positions, so each
                    // adapter's index has to match what its spinner shows.
                    val vehicleId = adapterVehicle.getItem(requireView().findViewById<Spinner>(R.id.spinnerSelectCar)!!.selectedItemPosition)?.vehicle_id?.toString()
                    val serviceId = adapterServiceType.getItem(requireView().findViewById<Spinner>(R.id.serviceTypeSpinner)!!.selectedItemPosition)?.id ?: 0
                    // When the chosen service type has no subs, the sub adapter is empty and no
                    // sub id is sent.
                    val subServiceId =
                        if (adapterSubServiceType.count > 0) {
                            adapterSubServiceType.getItem(requireView().findViewById<Spinner>(
                                R.id.subServiceTypeSpinner)!!.selectedItemPosition)?.id
                        } else {
                            null
                        }

                    // The date is taken from the label in dd-MM-yyyy form, not from the yyyy-MM-dd
                    // date field; missing vehicle or dealer ids become empty strings.
                    val post = ServiceBookingPost(
                        vehicleId ?: "",
                        dealerId ?: "",
                        serviceId,
                        subServiceId,
                        requireView().findViewById<TextView>(R.id.selectDate)!!.text.toString(),
                        requireView().findViewById<TextView>(R.id.selectTime)!!.text.toString(),
                        requireView().findViewById<EditText>(R.id.serviceNotes)!!.text.toString(),
                        qrCodeId,
                        "",
                        null,
                        requireView().findViewById<TextView>(R.id.serviceCouponTxt)!!.text.toString()
                    )
                    // The result arrives through viewModel.navigation as SuccessAdd or
                    // SbGotoSales.
                    launch {
                        viewModel.onSubmitServiceBooking(post)
                    }
                }
            }
        })
    }

    /**
     * Despite the name, this only logs an analytics event; the post is sent in setupSubmitButton.
     */
    private fun submitBooking(data: ServiceBookingPost) {
        setTdLogEvent("t107029_mymitsubishiapp_servicebooking") {
            add("current_page" to "Service Booking")
            add("user_id" to UserSession.userId)
            add("user_vehicle" to data.vehicle_id)
            add("dealer_id" to data.dealer_id)
        }
    }

    /**
     * Runs after each vehicle list load; a "vehicleId" argument that matches a vehicle triggers a
     * plate check for that vehicle and selects it.
     */
    private fun preselectVehicle(vehicles: List<VehicleModel.Data>) {
        val myvehicle_id = arguments?.getString("vehicleId")?.toInt()
        if (myvehicle_id != null) {
            val defaultVehicle = vehicles.find { o -> o.vehicle_id == myvehicle_id }
            if (defaultVehicle != null) {
                val defaultVehicleIndex = vehicles.indexOf(defaultVehicle)
                if (defaultVehicleIndex >= 0) {
                    fetchVehicleByPlate(defaultVehicle.plate_number)
                    // The placeholder sits at adapter index 0, so list index i is spinner position
                    // i+1; for example the third vehicle (index 2) is position 3.
                    requireView().findViewById<Spinner>(R.id.spinnerSelectCar)!!.setSelection(defaultVehicleIndex + 1)
                }
            }
        }
    }

    /**
     * Asks for a plate number for the given vehicle; both buttons report back through
     * setDialogCheckPlateNumberIsDismissed, where true means the user cancelled.
     */
    private fun showVehicleDialog(data: VehicleModel.Data) {
        val v = LayoutInflater.from(activity).inflate(R.layout.dialog_custom_plat_number, null)
        val alertDialog = context?.let { AlertDialog.Builder(it).setView(v).show() }
        v.findViewById<RelativeLayout>(R.id.btn_batal).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                alertDialog?.dismiss()
                viewModel.setDialogCheckPlateNumberIsDismissed(true, null, data)
            }
        })
        v.findViewById<RelativeLayout>(R.id.btn_validate_police_number).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View?) {
                alertDialog?.dismiss()
                // A typed plate is upper-cased before it is passed on; an empty field shows a
                // message and leaves the view model unchanged.
                if (v.findViewById<EditText>(R.id.et_plate_number).text.length > 0) {
                    viewModel.setDialogCheckPlateNumberIsDismissed(
                        false,
                        v.findViewById<EditText>(R.id.et_plate_number).text.toString().uppercase(),
                        data
                    )
                } else {
                    alertDialog?.dismiss()
                    showMessageDialog("Anda belum mengisi nomor polisi")
                }
            }
        })
    }

    /**
     * The vehicle and service-type adapters hold a placeholder at index 0, which the submit and
     * dealer checks rely on.
     */
    private fun setupSpinners() {
        requireView().findViewById<Spinner>(R.id.spinnerSelectCar).apply {
            adapter = adapterVehicle
        }

        requireView().findViewById<Spinner>(R.id.subServiceTypeSpinner).apply {
            adapter = adapterSubServiceType
        }

        requireView().findViewById<Spinner>(R.id.serviceTypeSpinner).apply {
            adapter = adapterServiceType
            // Refills the sub-type list from the chosen type and shows its container only when
            // there are subs.
            setOnItemSelected { pos, string ->
                val selectedServiceType = adapterServiceType.getItem(pos)
                selectedServiceType?.let {
                    adapterSubServiceType.clear()
                    adapterSubServiceType.addAll(it.subs)
                    if (it.subs.isNotEmpty()) {
                        requireView().findViewById<RelativeLayout>(R.id.containerSelectedOdometer)
                            .visible()
                        selectSubServiceTypeFromArguments()
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.containerSelectedOdometer)
                            .gone()
                    }
                }
            }
        }


        // The !! means a null list throws; the placeholder is added first so that the list index
        // is one less than the spinner position.
        viewModel.vehicles.observe(viewLifecycleOwner) { vehicles ->
            adapterVehicle.clear()
            adapterVehicle.add(
                VehicleModel.Data(
                    null, null, null, null, "Pilih Kendaraan / Choose Vehicle", 0, null, null,
                    null, null, null, null, null, null, "", null, null, null, null, null, null, "",
                    null, null, null, null, null, null, null, null, 0, null
                )
            )
            adapterVehicle.addAll(vehicles!!)

            // Pre-select the default vehicle if available
            preselectVehicle(vehicles)
        }

        // The sub list is cleared too, so subs from an earlier service type don't remain before a
        // new selection refills them.
        viewModel.serviceTypes.observe(viewLifecycleOwner) { workshops ->
            adapterServiceType.clear()
            adapterSubServiceType.clear()
            adapterServiceType.add(ServiceBookingServiceModel.Data(0, "Jenis Service / Service Type*"))
            adapterServiceType.addAll(workshops)

            selectServiceTypeFromArguments()
        }

        val spinner = requireView().findViewById<Spinner>(R.id.spinnerSelectCar)
        // Choosing a real vehicle hides the placeholder label and starts a plate check; the view
        // model may then ask for the plate dialog through dialogIsDismissed.
        spinner.setOnItemSelected({ pos, string ->
            Logger2.info("### position $pos || $string")
            if (pos != 0) {
                requireView().findViewById<TextView>(R.id.tv_placeholder_spinnerSelectVehicle).visibility = View.GONE
                requireView().findViewById<Spinner>(R.id.spinnerSelectCar).visibility =
                    View.VISIBLE

                viewModel.checkPlateNumber(
                    adapterVehicle.getItem(pos)?.plate_number ?: ""
                )

            } else {
                requireView().findViewById<TextView>(R.id.tv_placeholder_spinnerSelectVehicle).visibility = View.VISIBLE
                requireView().findViewById<Spinner>(R.id.spinnerSelectCar).visibility =
                    View.VISIBLE
            }
        })

    // The label sits over the spinner, so a tap on it opens the spinner's dropdown.
    requireView().findViewById<TextView>(R.id.tv_placeholder_spinnerSelectVehicle).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                Logger2.info("CLICK")
                requireView().findViewById<Spinner>(R.id.spinnerSelectCar).performClick()
            }
        })
    }

    /**
     * 101 returns the chosen dealer and 102 the chosen coupon; other codes and non-OK results are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            101 -> {
                if (resultCode == Activity.RESULT_OK) {
                    handleDealerResult(data)
                }
            }
            102 -> {
                if (resultCode == Activity.RESULT_OK) {
                    // A fresh picker drops the old limits; the new coupon's limits are applied
                    // when the date field is next clicked.
                    datePick = DatePickerDialog.newInstance(this)
                    requireView().findViewById<TextView>(R.id.serviceCouponTxt).text =
                        data?.getStringExtra("coupon")
                    startDate = data?.getStringExtra("startDate")
                    endDate = data?.getStringExtra("endDate")
                    // Each extra may be missing, which leaves that field null and keeps the
                    // matching default limit.
                    rangeDates = data?.getStringArrayExtra("rangeDate")
                    Logger2.debug("Range date ->>>>> ${rangeDates?.joinToString()}")
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_service_booking_add, container, false)


    /**
     * Inputs are set up before arguments are read, since readArguments overwrites dealer views
     * that setupInputs prepares.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupInputs()
        setupSubmitButton()
        readArguments()
        setupClickListeners()
        observeViewModel()

        showProgress("Sedang mengirim")
        openServiceBookingPage()

        // Posting delays the screen event until the view has been attached and laid out.
        view.post {
            trackScreenView()
        }
    }

    private fun trackScreenView() {

        setMoengageLogEvent("Add Service Booking - Form") {
            add("current_page" to "Service Booking Add")
        }
    }

    /**
     * monthOfYear starts at 0, so it is shifted by one: day 5 with month 2 shows as "05-03-" plus
     * the year, while the field keeps the year first and ends in "-03-05".
     */
    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val df = DecimalFormat("00")
        val date = "${df.format(dayOfMonth)}-${df.format(monthOfYear + 1)}-${df.format(year)}"
        requireView().findViewById<TextView>(R.id.selectDate).text = date
        this.date = "${df.format(year)}-${df.format(monthOfYear + 1)}-${df.format(dayOfMonth)}"
        requireView().findViewById<TextView>(R.id.selectDate).let { v ->
            ViewUtils.setTextColorRes(v, R.color.text_filled)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
