package unnamed

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/* The vehicle detail screen's delete confirmation, warranty reminder and service history tab. */

/**
 * Asks before a vehicle is deleted. On yes the vehicle's share-VIN members are fetched: the detail screen then
 * lists them (the owner picks who keeps the vehicle) or, with none, deletes the vehicle.
 */
class ConfirmDeleteVehicleDialog : DialogFragment() {

    private val viewModel: VehicleViewModel by sharedViewModel()

    companion object {
        fun newInstance(message: String, vehicleId: Int, ownership: String?) = ConfirmDeleteVehicleDialog().apply {
            arguments = bundleOf("message" to message, "vehicle_id" to vehicleId, "ownership" to ownership)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(arguments?.getString("message"))
            .setPositiveButton("Ya") { _, _ -> viewModel.getDetailVinMember(arguments?.getInt("vehicle_id") ?: 0) }
            .setNegativeButton("Tidak") { dialog, _ -> dialog.dismiss() }
            .create()
}

/** The warranty reminder a push opens the detail screen with: its title and message. */
class WarrantyReminderDialog : DialogFragment() {

    companion object {
        fun show(fragmentManager: FragmentManager, warranty: WarrantyModel.DataWarranty) {
            WarrantyReminderDialog().apply { arguments = bundleOf("warranty" to warranty) }
                .show(fragmentManager, "warranty reminder")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val warranty = arguments?.getParcelable<WarrantyModel.DataWarranty>("warranty")
        return AlertDialog.Builder(requireContext())
            .setTitle(warranty?.title ?: warranty?.description)
            .setMessage(warranty?.message)
            .setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            .create()
    }
}

/** The detail screen's service history tab: the services of the vehicle's VIN, newest first as the server sends them. */
class VehicleServiceFragment : BaseFragment() {

    private val viewModel: VehicleViewModel by sharedViewModel()

    companion object {
        fun newInstance(bundle: Bundle?): BaseFragment = VehicleServiceFragment().apply { arguments = bundle }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(requireContext()).apply { id = R.id.rvVehicleServiceHistory }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = VehicleHistoryAdapter()
        (view as RecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
        viewModel.vehicleDetail.observe(viewLifecycleOwner) { detail ->
            val vin = detail.vin ?: detail.vehicle_chassis ?: return@observe
            launch { viewModel.getVehicleHistory2(vin) }
        }
        viewModel.vehicleHistory.observe(viewLifecycleOwner) { adapter.replaceItems(it) }
    }
}

/**
 * Adding vehicles from a spreadsheet: the user picks the file, which is handed to the view model's batch upload.
 */
class BatchInputDialog : DialogFragment() {

    private val viewModel: VehicleViewModel by sharedViewModel()

    private val pickFile = registerForActivityResult(androidx.activity.result.contract.ActivityResultContracts.GetContent()) { uri ->
        uri?.let { viewModel.uploadBatchInput("vehicle", it, requireContext()) }
        dismiss()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage("Unggah file Excel berisi daftar kendaraan")
            .setPositiveButton("Pilih File", null)
            .setNegativeButton("Batal") { dialog, _ -> dialog.dismiss() }
            .create()

    override fun onStart() {
        super.onStart()
        // The dialog stays open while the file is picked, so the pick's result reaches it.
        (dialog as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener {
            pickFile.launch("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
        }
    }
}
