/*
 * Shows a yes/no confirmation whose arguments decide what "yes" does. If the arguments contain an
 * id_member key, yes asks the activity-shared HomeViewModel to delete that member from the VIN.
 * Otherwise it posts true to the DealerViewModel's confirmationResult. The close icon and "no"
 * only dismiss, and the yes path also dismisses after posting.
 */
package unnamed

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel.SelectedViewMember
import kotlinx.android.synthetic.main.dialog_confirmation.*
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ConfirmationDialogFragment : BaseDialogFragment() {


    /**
     * The hosting activity owns this instance, so other screens in that activity share it and see
     * what is posted to confirmationResult here.
     */
    private val viewModel: DealerViewModel by viewModel(
        ownerProducer = {
            ViewModelOwner.from(
                requireActivity(),
                requireActivity()
            )
        }
    )

    private val memberViewModel: HomeViewModel by sharedViewModel()

    companion object {
        fun newInstance(bundle: Bundle) = ConfirmationDialogFragment().apply { arguments = bundle }

        /** Asks to remove a member from a shared VIN; "yes" deletes it through the host's HomeViewModel. */
        fun newInstance(message: String, idVin: Int?, idMember: Int?) = newInstance(
            androidx.core.os.bundleOf("message" to message, "id_vin" to idVin, "id_member" to idMember)
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window lets the layout draw its own background, and touches outside the
        // dialog do not close it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_confirmation, container, false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        iv_dismiss_dialog.setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(view: View?) {
                dismiss()
            }
        })

        btn_ya
            .setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(view: View?) {
                    val args = arguments
                    // The key's presence picks the branch, not its value. The three-argument
                    // newInstance always stores id_member, even as null, so those dialogs take the
                    // delete path and may pass null ids.
                    if (args?.containsKey("id_member") == true) {
                        memberViewModel.postDeleteVinMember(
                            SelectedViewMember(
                                args.get("id_member") as Int?, args.get("id_vin") as Int?
                            )
                        )
                    } else
                    viewModel.confirmationResult.postValue(true)
                    dismiss()
                }
            })

        btn_no
            .setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(view: View?) {
                    dismiss()
                }
            })
        // dialog_confirmation also holds the terms and survey dialogs' buttons.
        listOf(R.id.btnYa, R.id.btnNo, R.id.follow_survey).forEach { view.findViewById<View>(it).visibility = View.GONE }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
