/*
 * A fragment that adds a new vehicle or edits an existing one. The user picks car, variant and
 * color from linked spinners, types the production year, plate and chassis number, sets an STNK
 * expiry date and can attach a photo. onViewCreated wires the spinners and views, reads sales and
 * QR data from the arguments and binds the save button, then defers editMode until after layout.
 * When the arguments hold "id", editMode loads the stored vehicle, preselects its spinner items
 * and locks fields. Save validates the form, builds a VehiclepostModel from the adapters and the
 * fields imagePath, stnkExpiryDate and qrCode, and submits it; GotoSalesState then opens a welcome
 * note or a sales deep link.
 */
package unnamed

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.moe.pushlibrary.MoEHelper
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.features.getvehicle.model.CarModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.Sales
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehiclepostModel
import java.io.File
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Collections
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class VehicleManuallyAddEditFragment : BaseViewModelFragment2<VehicleViewModel>() {

    /**
     * Set by pickImage to the resolved local file path and passed to submitVehicle. It stays null
     * until a photo is picked, even in edit mode where the stored photo is only displayed. It also
     * becomes null if the picked uri cannot be resolved to a file.
     */
    private var imagePath: String? = null
    /**
     * Always held as yyyy-MM-dd, either copied raw from the loaded detail or built by the date
     * picker, while the noSTNK view shows dd-MM-yyyy. It stays null when no date is set and is
     * sent as is.
     */
    private var stnkExpiryDate: String? = null
    /**
     * Read from the "qrcode" argument and null when absent. It is sent as qrcode_id on submit and
     * as the qrCodeId query parameter of the sales deep link.
     */
    private var qrCode: String? = null
    /**
     * In all three adapters, index 0 is a prompt item, so real choices start at 1. setupSpinner
     * must run before editMode or onSubmit touch these adapters, or the lateinit access throws.
     */
    private lateinit var adapterCar: ArrayAdapter<CarModel.Data>
    private lateinit var adapterVarian: ArrayAdapter<CarModel.Varian>
    private lateinit var adapterColor: ArrayAdapter<CarModel.Colors>
    /**
     * Built on first access with no locking, which relies on the fragment reading it from one
     * thread.
     */
    private val vehicleViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(VehicleViewModel::class)
    }

    companion object {
        val TAG: String = VehicleManuallyAddEditFragment::class.java.name

        /**
         * The bundle may carry "id" (edit mode), "sales" (JSON list) and "qrcode", which are read
         * later by editMode, loadSalesFromArguments and onSubmit.
         */
        fun newInstance(arguments: Bundle?): BaseFragment {
            val fragment = VehicleManuallyAddEditFragment()
            fragment.arguments = arguments
            return fragment
        }
    }

    /**
     * Opens the login deep link and then finishes the hosting activity.
     */
    override fun onAction() {
        NavigationHelper.openUrl(this, "sellara://login", true)
        activity?.finish()
    }

    override val viewModel: VehicleViewModel get() = vehicleViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.fragment_vehicle_manually_add_edit, container, false)
    }

    /**
     * The order matters. setupSpinner creates the adapters that editMode and the save handler
     * read, and the progress indicator is shown before the edit-mode fetch starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSpinner()
        setupViews()
        loadSalesFromArguments()
        onSubmit()
        showProgress("Please wait..")
        // Posting defers editMode to a later pass of the main loop, after this method has returned
        // and the view is laid out.
        view.post {
            editMode()
        }
        observeViewModel()

    }

    /**
     * Bundle.getInt returns 0 for a missing key, so id is non-null whenever arguments exist. That
     * is why edit mode is decided by containsKey("id") and not by the null check.
     */
    private fun editMode() {
        val id = arguments?.getInt("id")
        // Runs on every detail emission. Each run launches a new selection coroutine, refills the
        // fields and calls refresh at the end.
        getViewModel().getVehicleDetail().observe(viewLifecycleOwner) { detailData ->
            // Selections wait briefly so the variant and color adapters are filled first
            launch {
                // The match only works once the car list has arrived. Before that, adapterCar is
                // still empty, because the prompt item is added only when getCarModels emits.
                val length = adapterCar.count
                for (i in 0 until length) {
                    if (detailData.car_id == adapterCar.getItem(i)?.car_id) {
                        // Setting the car selection fires the onSpinnerItemSelected listener from
                        // setupSpinner, which clears and refills the variant and color adapters.
                        // The following search depends on that refill.
                        requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle).setSelection(i)

                        delay(100)

                        val length = adapterVarian.count
                        for (x in 0 until length) {
                            // The detail's variant_id is compared with each item's varian_id.
                            // Index 0 is the prompt built with varian_id 0, so a detail variant_id
                            // of 0 would select the prompt.
                            if (detailData.variant_id == adapterVarian.getItem(x)?.varian_id) {
                                requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).setSelection(x)
                            }
                        }

                        delay(100)

                        val length2 = adapterColor.count
                        for (c in 0 until length2) {
                            if (detailData.color_id == adapterColor.getItem(c)?.id) {
                                requireView().findViewById<Spinner>(R.id.spinnerSelectColor).setSelection(c)
                            }
                        }
                    }
                }
            }

            // In edit mode the year, car, variant and color are locked. The chassis field stays
            // editable unless the vehicle_source is exactly "dnet".
            arguments?.let {
                if (it.containsKey("id")) {
                    println("SOURCE >>> ${detailData.vehicle_source}")
                    requireView().findViewById<EditText>(R.id.yearProduction).isEnabled = false
                    requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle).isEnabled = false
                    requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).isEnabled = false
                    requireView().findViewById<Spinner>(R.id.spinnerSelectColor).isEnabled = false
                    requireView().findViewById<EditText>(R.id.noKerangka).isEnabled =
                        detailData.vehicle_source != "dnet"
                }
            }

            requireView().findViewById<EditText>(R.id.yearProduction)
                .setText(detailData.production_year.toString())
            requireView().findViewById<EditText>(R.id.noPolice)
                .setText(detailData.plate_number)
            requireView().findViewById<EditText>(R.id.noKerangka)
                .setText(detailData.vin)

            Logger.debug(">>> objeck detail\n$detailData")
            Logger.debug(">>> STNK expire ${detailData.stnk_expiry_date}")

            // A null or empty expiry leaves both stnkExpiryDate and the label unchanged. Otherwise
            // "yyyy-MM-dd" is parsed and reformatted, so a stored year-03-05 displays as
            // 05-03-year.
            if (!detailData.stnk_expiry_date.isNullOrEmpty()) {
                stnkExpiryDate = detailData.stnk_expiry_date
                val newDate = detailData.stnk_expiry_date?.let { DateUtils.parseCalendar(it, "yyyy-MM-dd") }
                val dateFinal = newDate?.let { dateUtils -> DateUtils.formatCalendar(dateUtils, "dd-MM-yyyy") }
                (requireView().findViewById<TextView>(R.id.noSTNK)).text = dateFinal
            }

            // Only displays the stored photo. imagePath stays null, so saving without picking a
            // new image submits no file.
            Glide.with(this).load(detailData.photo)
                .placeholder(R.drawable.ic_vehicle_placeholder)
                .into(
                    requireView().findViewById<ImageView>(R.id.imgVehicle)
                )
            getViewModel().refresh()
        }

        arguments?.let {

            if (it.containsKey("id")) {
                logPageView("Edit My Vehicle - Form")
                trackPage("page_vehicle_edit")
                // resetLoading runs first, then the fetch waits one second. The selection loop
                // above can only match if fetchCarList, started in setupSpinner, has filled
                // adapterCar by the time the detail arrives.
                id?.let { nonConstantId ->
                    launch {
                        getViewModel().resetLoading()
                        delay(1000)
                        getViewModel().fetchDetailVehicleV2(nonConstantId)
                    }
                }
            } else {
                // Add mode only logs and tracks the page. No detail is fetched, so the observer
                // above does not fire from this path.
                logPageView("Add My Vehicle Form")
                trackPage("page_vehicle_add")
            }
        }
    }

    /**
     * Gson needs the TypeToken to keep the List<Sales> element type at runtime. The sales list is
     * set only when the "sales" argument exists, while qrCode is read every time.
     */
    private fun loadSalesFromArguments() {
        val sales = arguments?.getString("sales")
        qrCode = arguments?.getString("qrcode")
        if (null != sales) {
            val listSales = Gson().fromJson<List<Sales>>(sales, object : TypeToken<List<Sales>>() {}.type)
            getViewModel().setSalesList(listSales)
        }
    }

    private fun observeViewModel() {
        getViewModel().getGotoSalesState().observe(viewLifecycleOwner) {
            when (it) {
                is VehicleViewModel.GotoSalesState.Empty -> {
                    openWelcomeNote()
                    setVehicleExistAttribute()
                }
                is VehicleViewModel.GotoSalesState.GotoSales -> {
                    NavigationHelper.openUrl(
                        this,
                        Uri.Builder().apply {
                            scheme("sellara")
                            authority("sales")
                            appendQueryParameter("qrCodeId", qrCode)
                            appendQueryParameter("listSales", it.sales)
                            appendQueryParameter("dataId", it.data)
                        }.build().toString().also(Logger::debug)
                    )
                    setVehicleExistAttribute()
                    activity?.finish()
                }
            }
        }
        getViewModel().getWelcomeNoteState().observe(viewLifecycleOwner) {
            when (it) {
                is VehicleViewModel.WelcomeNoteState.Loading -> {
                    // A Loading state finishes the activity immediately, without showing anything.
                    activity?.finish()
                }
                is VehicleViewModel.WelcomeNoteState.Success -> {
                    // A Success with null or empty data finishes the activity without building the
                    // dialog. Otherwise the dialog shows the first note's text.
                    if (!it.data.isNullOrEmpty()) {
                        val view = LayoutInflater.from(requireContext())
                            .inflate(R.layout.dialog_welcome_note, null)
                        // Only the first note's text is shown, as HTML. The base URL points into
                        // the app's asset fonts folder, so relative references inside the HTML
                        // resolve against that folder.
                        view.findViewById<WebView>(R.id.web_view).loadDataWithBaseURL(
                            "file:///android_asset/fonts/MMCOFFICE-Regular.ttf",
                            it.data[0].text,
                            "text/html; charset=utf-8",
                            "UTF-8",
                            null
                        )
                        // Only the close icon both dismisses and finishes. The dialog is
                        // cancelable by default, so dismissing it another way, such as back,
                        // leaves the activity open.
                        val dialog = AlertDialog.Builder(requireContext()).apply {
                            setView(view)
                        }.show()
                        (view.findViewById<ImageView>(R.id.iv_close)).setOnClickListener(
                            object : ClickThrottleListener() {
                                override fun onThrottledClick(v: View?) {
                                    dialog.dismiss()
                                    activity?.finish()
                                }
                            }
                        )
                    } else {
                        activity?.finish()
                    }
                }
            }
        }
    }

    private fun onSubmit() {
        requireView().findViewById<Button>(R.id.btnSave).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    // This holds the current year as an Int, not a Calendar object, and is used
                    // for the upper bound check on the production year.
                    val calendar = Calendar.getInstance().get(Calendar.YEAR)

                    // A position of 0 is the prompt item, and -1 means no selection in an empty
                    // adapter, so both are rejected. Checks run as vehicle, color, then variant,
                    // and only the first failure shows a toast.
                    if (requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle).selectedItemPosition <= 0) {
                        Toast.makeText(
                            requireActivity(),
                            "You do not select any vehicle",
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (requireView().findViewById<Spinner>(R.id.spinnerSelectColor).selectedItemPosition <= 0) {
                        Toast.makeText(
                            requireActivity(),
                            R.string.empty_color,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else if (requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).selectedItemPosition <= 0) {
                        Toast.makeText(
                            requireActivity(),
                            R.string.empty_variant,
                            Toast.LENGTH_SHORT
                        ).show()
                    } else {

                        val productionYear = requireView().findViewById<EditText>(R.id.yearProduction)
                        val plateNumber = requireView().findViewById<EditText>(R.id.noPolice)
                        val chasisNumber = requireView().findViewById<EditText>(R.id.noKerangka)

                        // Each nested validator gates the next one: year present, year length,
                        // plate present, chassis length, chassis present. Nothing is submitted
                        // unless all of them pass.
                        if (validateNotEmpty(
                                productionYear,
                                getString(R.string.empty_year_production)
                            )
                        ) {

                            if (validateMinLength(
                                    productionYear,
                                    "Year production not valid",
                                    3
                                )
                            ) {

                                if (validateNotEmpty(
                                        plateNumber,
                                        getString(R.string.empty_police_number)
                                    )
                                ) {

                                    if (validateMinLength(
                                            chasisNumber,
                                            getString(R.string.chassis_number_must_17_characters),
                                            14
                                        )
                                    ) {

                                        if (validateNotEmpty(
                                                chasisNumber,
                                                getString(R.string.empty_chasis_number)
                                            )
                                        ) {


                                            val yearProduction =
                                                requireView().findViewById<EditText>(R.id.yearProduction).text.toString()
                                                    .toInt()

                                            // Only years after the current one are rejected. If
                                            // the current year is Y, Y is accepted and Y+1 shows
                                            // the error on the field.
                                            if (yearProduction > calendar) {
                                                productionYear.error = "Year production not valid"
                                                productionYear.requestFocus()
                                            } else {
                                                // This is the same Bundle.getInt default as in
                                                // editMode. Add mode, with or without arguments,
                                                // sends vehicle_id "0", and edit mode sends the
                                                // stored id.
                                                val id = arguments?.getInt("id")

                                                // These names hold spinner positions, not ids. They
                                                // work as adapter indices because each spinner shows
                                                // its adapter in order, and the real ids are read
                                                // from the items at those indices.
                                                val vehicleId =
                                                    requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle).selectedItemPosition
                                                val variantId =
                                                    requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).selectedItemPosition
                                                val colorId =
                                                    requireView().findViewById<Spinner>(R.id.spinnerSelectColor).selectedItemPosition

                                                // Missing item fields fall back to 0 or "". The
                                                // color id goes through `?: ""` and toString, so a
                                                // null id is sent as an empty string.
                                                val vehiclePost = VehiclepostModel(
                                                    vehicle_id = if (id !== null) id.toString() else "0",
                                                    car_id = adapterCar.getItem(vehicleId)?.car_id
                                                        ?: 0,
                                                    brand_name = adapterCar.getItem(vehicleId)?.brand_name
                                                        ?: "",
                                                    plate_number = requireView().findViewById<EditText>(
                                                        R.id.noPolice
                                                    ).text.toString(),
                                                    vehicle_year = productionYear.text.toString(),
                                                    vehicle_chassis = chasisNumber.text.toString(),
                                                    variant_id = adapterVarian.getItem(variantId)?.varian_id
                                                        ?: 0,
                                                    variant_type = adapterVarian.getItem(variantId)?.varian_name
                                                        ?: "",
                                                    color = (adapterColor.getItem(colorId)?.id
                                                        ?: "").toString(),
                                                    stnk_expiry_date = stnkExpiryDate,
                                                    qrcode_id = qrCode,
                                                )
                                                // The analytics event is logged before the submit is
                                                // launched, so it is recorded even if the submission
                                                // later fails.
                                                logVehicleEditEvent(vehiclePost)

                                                launch {
                                                    getViewModel().submitVehicle(
                                                        vehiclePost,
                                                        imagePath
                                                    )
                                                }


                                            }
                                        }

                                    }


                                }

                            }

                        }

                    }
                }

            }
        )
    }


    private fun openWelcomeNote() {
        launch {
            getViewModel().openWelcomeNote()
        }
    }

    /**
     * Returns early when requestImage yields null. Otherwise every uri received on the channel is
     * handled in its own coroutine, so the last one processed sets imagePath.
     */
    private fun pickImage() {
        launch {
            val request = ImagePicker.from(childFragmentManager).requestImage() ?: return@launch
            request.toReceiveChannel().consumeEach { uri ->
                launch {
                    // If the fragment is already detached, context is null, so file and imagePath
                    // become null and the preview is skipped because view is null too.
                    val context = context
                    val file = context?.let { ctx ->
                        FileUtils.getPath(ctx, uri)?.let { resolveFileInContext(File(it), ctx) }
                    }

                    imagePath = file?.path
                    view?.let { v ->
                        Glide.with(v)
                            .load(file)
                            .into(
                                v.findViewById<ImageView>(R.id.imgVehicle)
                            )
                    }
                }
            }
        }
    }

    /**
     * Sets up hint highlighting, the QR scan button, the photo picker, the STNK date picker and
     * the plate-number tooltip toggle.
     */
    private fun setupViews() {

        val productionYear = requireView().findViewById<EditText>(R.id.yearProduction)
        productionYear.highlightEditTextHintLinks(
            arrayOf("*")
        )

        val plateNumber = requireView().findViewById<EditText>(R.id.noPolice)
        plateNumber.highlightEditTextHintLinks(
            arrayOf("*")
        )

        val chasisNumber = requireView().findViewById<EditText>(R.id.noKerangka)
        chasisNumber.highlightEditTextHintLinks(
            arrayOf("*")
        )

        val btnQrscan = requireView().findViewById<AppCompatImageView>(R.id.btn_qr_code)
        btnQrscan.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {

                Toast.makeText(requireActivity(), "hai", Toast.LENGTH_SHORT).show()

                // The scan result comes back through onActivityResult, which writes the scanned
                // contents into the chassis field.
                ScanIntegrator(activity).initiateScan()
            }
        })

        val imageView = requireView().findViewById<ImageView>(R.id.imgVehicle)

        imageView.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // The photo tap goes through the permission request first, and pickImage runs only
                // from its finish callback.
                requestMediaPermissions()
            }
        })

        // The "00" pattern pads to at least two digits, so month 3 becomes "03" while a four-digit
        // year keeps all four digits.
        val formatter = DecimalFormat("00")

        val onDateSelect =
            DatePickerDialog.newInstance { _, year, monthOfYear, dayOfMonth ->
                val month = monthOfYear + 1
                stnkExpiryDate =
                    "${formatter.format(year)}-${formatter.format(month)}-${
                        formatter.format(
                            dayOfMonth
                        )
                    }"
                val displayDate =
                    "${formatter.format(dayOfMonth)}-${formatter.format(month)}-${
                        formatter.format(
                            year
                        )
                    }"
                (requireView().findViewById<TextView>(R.id.noSTNK)).text = displayDate
            }
        // The minimum date is the moment setupViews runs, so past days cannot be chosen.
        onDateSelect.setMinDate(Calendar.getInstance())


        requireView().findViewById<TextView>(R.id.noSTNK).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    // When fragmentManager is null the tap does nothing.
                    fragmentManager?.let {
                        onDateSelect.show(it, "date")
                    }
                }
            }
        )

        // Each tap on the info row flips the tooltip between shown and hidden.
        requireView().findViewById<RelativeLayout>(R.id.rl_info_plate_number).setOnClickListener {
            val tooltip = requireView().findViewById<ConstraintLayout>(R.id.rl_tooltips_plate_number)
            if (tooltip.visibility == View.VISIBLE) {
                tooltip.hide()
            } else tooltip.show()
        }
    }

    private fun setupSpinner() {
        adapterCar = ArrayAdapter<CarModel.Data>(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item, android.R.id.text1
        )
        adapterVarian = ArrayAdapter<CarModel.Varian>(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item, android.R.id.text1
        )
        adapterColor = ArrayAdapter<CarModel.Colors>(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item, android.R.id.text1
        )
        // Every emission clears the car adapter and puts the prompt item back at index 0 before
        // the list, keeping the "real items start at 1" rule.
        getViewModel().getCarModels()
            .observe(viewLifecycleOwner) { list ->
                adapterCar.clear()
                adapterCar.add(
                    CarModel.Data(
                        "Pilih Kendaraan*"
                    )
                )
                adapterCar.addAll(list)
            }

        requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle).adapter = adapterCar
        requireView().findViewById<Spinner>(R.id.spinnerSelectColor).adapter = adapterColor
        requireView().findViewById<Spinner>(R.id.spinnerSelectVariant).adapter = adapterVarian

        // Any car selection, including the prompt at position 0, empties variant and color. For a
        // non-null model, each adapter gets its own prompt first and then that model's lists.
        requireView().findViewById<Spinner>(R.id.spinnerSelectVehicle)
            .onSpinnerItemSelected { pos, _ ->
                adapterVarian.clear()
                adapterColor.clear()

                val model = adapterCar.getItem(pos)
                if (model != null) {
                    adapterVarian.add(CarModel.Varian(null, 0, "Pilih Varian*"))
                    adapterVarian.addAll(Collections.synchronizedCollection(model.varian))

                    adapterColor.add(CarModel.Colors(null, null, null, "Pilih Warna*"))
                    adapterColor.addAll(
                        Collections.synchronizedCollection(
                            model.colors
                        )
                    )
                }

            }

        // Starts the car list fetch whose result arrives through the getCarModels observer above.
        launch {
            getViewModel().fetchCarList()
        }

    }

    private fun requestMediaPermissions() {
        // Below API 33 the request covers write storage plus camera. From API 33 on it covers
        // READ_MEDIA_IMAGES plus camera. Both branches use the same callbacks.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            activity?.let {
                it.askPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                ) {
                    // pickImage is started from the finish callback, while the granted callback
                    // only logs the granted permission names.
                    setOnFinish {
                        pickImage()
                        Logger.debug("Granted")
                    }
                    setOnGranted { list: List<String> ->
                        list.forEach(Logger::error)
                    }
                    // When a rationale is requested, an alert offers "retry", which calls proceed
                    // to ask again. A denial only shows a message.
                    setOnRequest { perms ->
                        requireActivity().alert {
                            setMessage("Akses file dibutuhkan untuk upload foto")
                            setNegativeText("retry") {
                                perms.proceed()
                            }
                        }.show()
                    }
                    setOnDenied {
                        showMessage("Akses file dibutuhkan untuk upload foto")
                    }
                }
            }
        } else {
            activity?.let {
                it.askPermissions(
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
                ) {
                    setOnFinish {
                        pickImage()
                        Logger.debug("Granted")
                    }
                    setOnGranted { list: List<String> ->
                        list.forEach(Logger::error)
                    }
                    setOnRequest { perms ->
                        requireActivity().alert {
                            setMessage("Akses file dibutuhkan untuk upload foto")
                            setNegativeText("retry") {
                                perms.proceed()
                            }
                        }.show()
                    }
                    setOnDenied {
                        showMessage("Akses file dibutuhkan untuk upload foto")
                    }
                }
            }
        }

    }

    private fun setVehicleExistAttribute() {
        // The attribute value is the string "true", not a boolean.
        MoEHelper.getInstance(requireContext()).setUserAttribute("is_vehicle_exist", "true")
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // A non-null result with contents fills the chassis field. A null result falls through to
        // super, so other request codes still reach their handlers.
        val result = ScanIntegrator.parseActivityResult(requestCode, resultCode, data)
        when {
            result != null -> {
                // Null contents, as when the scan is cancelled, only log and leave the field
                // unchanged.
                result.contents?.let {
                    requireView().findViewById<EditText>(R.id.noKerangka).setText(
                        it
                    )
                } ?: Logger.debug("Cancelled")
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    private fun logVehicleEditEvent(data: VehiclepostModel) {
        // Sends the submitted form values plus the current user id. The date goes out in its
        // stored yyyy-MM-dd form or as null.
        setTdLogEvent("t107027_mymitsubishiapp_myvehicleedit") {
            add("current_page" to "My Vehicle Detail")
            add("production_year" to data.vehicle_year)
            add("car_colour" to data.color)
            add("chasis_number" to data.vehicle_chassis)
            add("car_name" to data.brand_name)
            add("variant" to data.variant_type)
            add("police_number" to data.plate_number)
            add("car_id" to data.car_id)
            add("sntk_expired" to data.stnk_expiry_date)
            add("user_id" to UserSession.getUserId())
        }
    }

    /**
     * The given screen name is the event name, and every call adds the same fixed current_page
     * value.
     */
    fun logPageView(screenName: String) {
        setMoengageLogEvent(screenName) {
            add("current_page" to "My Vehicle Revamp Detail")
        }
    }
}
