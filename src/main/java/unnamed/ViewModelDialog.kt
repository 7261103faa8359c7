/*
 * Shows a popup that asks for a plate number and reports the user's choice to the booking view
 * model. Touching outside the popup does not close it. Both buttons read the vehicle stored in the
 * arguments under DETAIL_VEHICLE. Each then calls setPlateNumberCheckingUpdateVehicle in a
 * coroutine and dismisses the dialog. The cancel button passes true with no number. The validate
 * button passes false with the entered text uppercased, and it acts only when the field is not
 * empty.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import kotlinx.coroutines.launch

class ViewModelDialog: BaseDialogFragment() {
    // The view model is shared with the hosting activity
    private val viewModel: RealtimeBookingViewModel by viewModel(owner = {
        ViewModelOwner.from(
            requireActivity(),
            this@ViewModelDialog.requireActivity()
        )
    })

    companion object {
        // Callers pass the arguments bundle, which is expected to hold the vehicle under
        // DETAIL_VEHICLE for both buttons.
        fun newInstance(bundle: Bundle) =
            ViewModelDialog().apply {
                arguments = bundle
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout's own drawing visible.
        dialog?.window?.setBackgroundDrawable(
            ColorDrawable(Color.TRANSPARENT)
        )
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(
            R.layout.popUpValidatePlateNumber, container, false
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<RelativeLayout>(R.id.btnBatal).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                launch {
                    val data = arguments?.getParcelable<VehicleModel.Data>("DETAIL_VEHICLE")
                    viewModel.setPlateNumberCheckingUpdateVehicle(true, null, data)
                }
                dismiss()
            }
        })

        view.findViewById<RelativeLayout>(R.id.btnValidatePoliceNumber).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // An empty field shows a message instead and leaves the dialog open.
                if (requireView().findViewById<EditText>(R.id.etPlateNumber).text.isNotEmpty()) {
                    launch {
                        val data = arguments?.getParcelable<VehicleModel.Data>("DETAIL_VEHICLE")
                        viewModel.setPlateNumberCheckingUpdateVehicle(false, requireView().findViewById<EditText>(R.id.etPlateNumber).text.toString().uppercase(), data)
                    }
                    dismiss()
                }else {
                    showMessage("Anda belum mengisi nomor polisi")
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
