/*
 * Confirmation dialog that asks the user to pick a new owner from the shared members before a
 * vehicle is deleted. newInstance stores the member list and vehicle id in the arguments, and
 * onViewCreated reads them back, fills the spinner with a placeholder followed by the members, and
 * wires the buttons. Confirming with a real member selected sends the vehicle id and that member's
 * user id to the activity-scoped VehicleViewModel, then closes the dialog. Confirming while the
 * placeholder is selected only shows an alert.
 */
package unnamed

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.DeleteVehicleRevamp
import kotlinx.coroutines.launch

class DeleteVinDialog : BaseDialogFragment() {

    /**
     * The owner is the hosting activity, so this dialog uses the activity's VehicleViewModel
     * instead of its own; NONE skips locking, so the first access must stay on one thread.
     */
    private val viewModel: VehicleViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(
            null,
            null,
            { ViewModelOwner.from(requireActivity(), requireActivity()) },
            VehicleViewModel::class,
            null
        )
    }

    private var members = arrayListOf<ShareVinMemberModel.MembersVin>()

    companion object Factory {
        fun newInstance(
            dataMember: List<ShareVinMemberModel.MembersVin>,
            idVehicle: Int
        ): DeleteVinDialog {

            val fragment = DeleteVinDialog()

            fragment.arguments = bundleOf(
                "data_member" to dataMember,
                "id_vehicle" to idVehicle
            )

            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        dialog?.window?.setBackgroundDrawable(ColorDrawable(0))
        // Only the dismiss icon and the buttons can close the dialog.
        dialog?.setCanceledOnTouchOutside(false)

        return inflater.inflate(R.layout.dialog_delete_vin, container, false)
    }

    @Suppress("DEPRECATION")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing argument yields an empty list, which leaves only the placeholder, so
        // confirming always shows the alert.
        members = arguments?.getParcelableArrayList("data_member") ?: arrayListOf()

        Logger.log("cek data member 2 = $members")

        view.findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
            }
        })

        view.findViewById<Button>(R.id.btn_ya).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {

                val spMember = requireView().findViewById<Spinner>(R.id.sp_member)
                val getPos = spMember.selectedItemPosition

                // Position 0 is the placeholder added below, so only positions above it are
                // members; with members [A, B], position 2 selects B.
                if (getPos > 0) {
                   launch {
                       // Without arguments the vehicle id falls back to 0.
                       val idVehicle = (arguments?.getInt("id_vehicle", 0) ?: 0)
                       val userId = adapterMember.getItem(spMember.selectedItemPosition)?.user_id
                       val data = DeleteVehicleRevamp(idVehicle, userId)
                       viewModel.setOwnerBeforeDeleteVin(data)

                       dismiss()
                   }

                } else {
                    requireActivity().buildAlertDialog {
                        setMessage("Maaf Owner harus dipilih")
                        setNegativeButton(android.R.string.yes){
                            dismiss()
                        }
                    }.show()
                }
            }
        })

        view.findViewById<Button>(R.id.btn_no).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
            }
        })

        // Created after the click listeners are set but before any click can run, so the Yes
        // handler always finds it initialized.
        adapterMember = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1
        )

        // The placeholder goes in first so it is selected by default; each row shows its item's
        // toString().
        with(adapterMember) {
            view.findViewById<Spinner>(R.id.sp_member).adapter = this
            clear()
            add(
                ShareVinMemberModel.MembersVin(
                    0,
                    0,
                    "Pilih Owner",
                    null,
                    null,
                )
            )
            addAll(members)
        }

        view.findViewById<ImageView>(R.id.img_top).setImageDrawable(
            ContextCompat.getDrawable(view.context, R.drawable.frame_delete_vin)
        )

    }

    private lateinit var adapterMember: ArrayAdapter<ShareVinMemberModel.MembersVin>

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
