/*
 * Shows a dialog of four spinners (car type, colour, production year and warranty) that filters
 * the vehicle list held by a view model shared with the host screen. The filter lists reach
 * observeFilterData, which refills the adapters with a placeholder entry at index 0 and reapplies
 * the spinner positions the view model remembers. The save button reads the chosen items, stores
 * their positions back in the view model and reloads the first page with those filters. The reset
 * button clears the stored positions and reloads without filters. Either button then dismisses the
 * dialog.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.Spinner
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getvehicle.model.FilterModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FilterDialog : BaseDialogFragment() {
    private val viewModel: VehicleViewModel by sharedViewModel()
    /**
     * The four adapters are lateinit; onViewCreated must assign them before the filter observer's
     * first callback fills them.
     */
    private lateinit var adapterCars: ArrayAdapter<FilterModel.ListCars>
    private lateinit var adapterYear: ArrayAdapter<String>
    private lateinit var adapterWarranty: ArrayAdapter<FilterModel.ListWarranty>
    private lateinit var adapterColor: ArrayAdapter<FilterModel.ListColors>


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstance: Bundle?
    ): View? {
        // A transparent window background lets the inflated layout's own shape show, and tapping
        // outside does not close the dialog.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_filter_vehicle, container, false)
    }

    override fun onResume() {
        super.onResume()
        val height = (resources.displayMetrics.heightPixels * 60) / 100
        // Width is the full screen width (1080 px gives 1080 px); the height wraps the content.
        val width = (resources.displayMetrics.widthPixels * 100) / 100
        dialog?.window?.setLayout(width, LinearLayout.LayoutParams.WRAP_CONTENT)
    }

    override fun onViewCreated(view: View, savedInstance: Bundle?) {
        super.onViewCreated(view, savedInstance)
        viewModel.refresh()
        observeFilterData()
        // All four adapters start empty and get their items from the filter observer.
        adapterCars = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        adapterYear = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        adapterColor = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)
        adapterWarranty = ArrayAdapter(requireContext(), android.R.layout.simple_spinner_dropdown_item, android.R.id.text1)

        // These view ids show other data than their names suggest: spinnerSelectJenisService holds
        // cars, spinner_variant holds years, spinner_package holds colours and spinner_service
        // holds warranties. The stored workshopId, variantId, packageId and serviceId follow the
        // view ids in the same way.
        val spinner = view.findViewById<Spinner>(R.id.spinnerSelectJenisService)
        spinner.adapter = adapterCars
        view.findViewById<Spinner>(R.id.spinner_variant).adapter = adapterYear
        view.findViewById<Spinner>(R.id.spinner_package).adapter = adapterColor
        view.findViewById<Spinner>(R.id.spinner_service).adapter = adapterWarranty

        view.findViewById<ImageView>(R.id.close_btn).run {
            setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    dismiss()
                }
            })
        }

        view.findViewById<Button>(R.id.resetFilter).run {
            setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    launch {
                        // Resetting sets the stored positions to null, so the next filter load
                        // restores no selection, and loads page 0 with 10 items and all four
                        // filters null.
                        viewModel.currentPage = 0
                        viewModel.workshopId = null
                        viewModel.packageId = null
                        viewModel.variantId = null
                        viewModel.serviceId = null
                        viewModel.loadVehicleWithParams(
                            viewModel.vehicleName,
                            viewModel.vehicleVin,
                            viewModel.vehicleType,
                            10,
                            viewModel.currentPage,
                            null,
                            null,
                            null,
                            null
                        )
                        viewModel.selectedPosition = viewModel.selectedPosition
                        dismiss()
                    }
                }
            })
        }

        view.findViewById<Button>(R.id.saveFilter).run {
            setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    // The progress bar appears and the save button stops taking clicks while the
                    // filtered load runs.
                    val progress = view.findViewById<ProgressBar>(R.id.progress)
                    progress.visibility = View.VISIBLE
                    view.findViewById<Button>(R.id.saveFilter).run {
                        isClickable = false
                        isFocusable = false
                    }
                    val warrantyPosition = view.findViewById<Spinner>(R.id.spinner_service).selectedItemPosition
                    // Position -1 means nothing is selected, and it gives a null warranty id. The
                    // placeholder at index 0 also has a null id, so choosing it likewise sends no
                    // warranty filter.
                    val warrantyId = if (warrantyPosition != -1) adapterWarranty.getItem(warrantyPosition)?.id else null
                    launch {
                        viewModel.currentPage = 0
                        val spinnerWorkshop: Spinner = requireView().findViewById(R.id.spinnerSelectJenisService)
                        val spinnerPackage: Spinner = requireView().findViewById(R.id.spinner_package)
                        val spinnerVariant: Spinner = requireView().findViewById(R.id.spinner_variant)
                        val spinnerService: Spinner = requireView().findViewById(R.id.spinner_service)
                        // Spinner positions are stored, not ids, so that observeFilterData can
                        // call setSelection with them when the dialog reopens. A position of -1 is
                        // stored as null.
                        viewModel.workshopId = spinnerWorkshop.selectedItemPosition.takeIf { it != -1 }
                        viewModel.packageId = spinnerPackage.selectedItemPosition.takeIf { it != -1 }
                        viewModel.variantId = spinnerVariant.selectedItemPosition.takeIf { it != -1 }
                        viewModel.serviceId = spinnerService.selectedItemPosition.takeIf { it != -1 }
                        val item = if (spinnerVariant.selectedItemPosition != -1) adapterYear.getItem(spinnerVariant.selectedItemPosition) else null
                        // Car and colour ids come from the adapter items, so the placeholders at
                        // index 0 yield null and leave those filters off.
                        val modelId = if(spinnerWorkshop.selectedItemPosition != -1) adapterCars.getItem(spinnerWorkshop.selectedItemPosition)?.id else null
                        val colorId = if(spinnerPackage.selectedItemPosition != -1) adapterColor.getItem(spinnerPackage.selectedItemPosition)?.id else null
                        // The year is parsed from the item text unless it is the placeholder added
                        // first in observeFilterData. For example, a selected "2021" gives 2021.
                        val prodYear = if(item !="Pilih Tahun" && spinnerVariant.selectedItemPosition != -1) item?.toInt() else null
                        // This loads the first page with 10 items, keeping the view model's name,
                        // VIN and type, and adding the chosen car, colour, year and warranty.
                        viewModel.loadVehicleWithParams(
                            viewModel.vehicleName,
                            viewModel.vehicleVin,
                            viewModel.vehicleType,
                            10,
                            viewModel.currentPage,
                            modelId,
                            colorId,
                            prodYear,
                            warrantyId
                        )
                        viewModel.selectedPosition = viewModel.selectedPosition
                        dismiss()
                    }
                }
            })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun observeFilterData(){
        // Only a success result rebuilds the spinners and a failure shows the error. Any other
        // state changes nothing.
        viewModel.filter.observe(this) {
            when (it) {
                is Resource.ResourceSuccess -> {
                    val result = it.data
                    // The cars list, or an empty string when the result is null, goes to the debug
                    // log.
                    val models = result?.cars ?: ""
                    Logger.debug("cek data cars $models")
                    result?.let { data ->
                        adapterCars.clear()
                        adapterYear.clear()
                        adapterWarranty.clear()
                        // The placeholder car has just the placeholder colour, so choosing it
                        // leaves only that colour in the colour spinner.
                        adapterCars.add(FilterModel.ListCars(null, "Pilih Jenis Mobil", arrayListOf(FilterModel.ListColors(null, "Pilih Warna"))))
                        adapterYear.add("Pilih Tahun")
                        adapterWarranty.add(FilterModel.ListWarranty(null, "Pilih Warranty"))

                        data.cars?.let { cars -> adapterCars.addAll(cars) }
                        // Year names are turned into strings because the year adapter holds text
                        // that is later parsed back to a number.
                        data.production_year?.forEach { year ->
                            adapterYear.add(year.name.toString())
                        }
                        data.waranty?.let { warranty -> adapterWarranty.addAll(warranty) }

                        val spinnerJenis = requireView().findViewById<Spinner>(R.id.spinnerSelectJenisService)
                        // Each car selection replaces the colour list with the placeholder
                        // followed by that car's colours. When the selected car is the stored one,
                        // the stored colour position is set again, because the colour list it
                        // points into has only just been filled.
                        spinnerJenis.onSpinnerItemSelected { position, _ ->
                            adapterColor.clear()
                            adapterColor.add(FilterModel.ListColors(null, "Pilih Warna"))
                            adapterCars.getItem(position)?.colors?.let { color -> adapterColor.addAll(color) }
                            if (position == viewModel.workshopId) viewModel.packageId?.let { id -> requireView().findViewById<Spinner>(R.id.spinner_package).setSelection(id) }
                        }
                        // Stored positions are reapplied only when they are not null. The car
                        // position comes first so that its listener reloads the matching colours.
                        viewModel.workshopId?.let { id -> requireView().findViewById<Spinner>(R.id.spinnerSelectJenisService).setSelection(id) }
                        viewModel.packageId?.let { id -> requireView().findViewById<Spinner>(R.id.spinner_package).setSelection(id) }
                        viewModel.variantId?.let { id -> requireView().findViewById<Spinner>(R.id.spinner_variant).setSelection(id) }
                        viewModel.serviceId?.let { id -> requireView().findViewById<Spinner>(R.id.spinner_service).setSelection(id) }
                    }
                }
                is Resource.Failure -> showError(it.error)
                else -> {}
            }
        }
    }
}
