/*
 * Shows a confirmation dialog whose message, target id and membership role come from its arguments
 * bundle. Build it through newInstance so those keys are set before the view is created.
 * Confirming calls the shared VehicleViewModel: a role of owner, in any case, requests the member
 * detail, and any other role, including a missing one, deletes the VIN. Every control dismisses
 * the dialog.
 */
package unnamed

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import java.util.Locale

class ViewModelDialogFragment() : BaseDialogFragment() {

    private val viewModel: VehicleViewModel by sharedViewModel()

    companion object {
        // The bundle keys written here must match the ones read in onViewCreated. A null vinmember
        // is stored as is and later sends confirmation down the delete path.
        fun newInstance(massage:String, id:Int, vinmember: String?): ViewModelDialogFragment {
            return ViewModelDialogFragment().apply {
                arguments = bundleOf(
                    "massage" to massage,
                    "id" to id,
                    "vin_member" to vinmember
                )
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Clears the window background so only the inflated layout is drawn, and stops taps
        // outside the dialog from closing it.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialogLayout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivDismissDialog).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.btnYa).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                if(arguments?.getString("vin_member")?.lowercase(Locale.getDefault()) == "owner"){
                    // getInt returns 0 when the key is absent, so the fallback only applies when
                    // arguments itself is null.
                    viewModel.getDetailVinMember(arguments?.getInt("id") ?: 0)
                } else {
                    viewModel.postDeleteVin(arguments?.getInt("id") ?: 0)
                }
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.btnNo).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        // Sets up the layout for this use: a fixed confirm label, the message from arguments and a
        // visible cancel button, with the icon and title hidden.
        requireView().findViewById<Button>(R.id.btnYa).text = "Ya"
        requireView().findViewById<TextView>(R.id.tvMessage).text = arguments?.getString("massage")
        requireView().findViewById<Button>(R.id.btnNo).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivIcon).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvTitle).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvMessage).visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
