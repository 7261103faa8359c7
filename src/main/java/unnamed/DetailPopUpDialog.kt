/*
 * Shows an after-sales benefit pop-up built from arguments set by newInstance: an image, title and
 * description from the data model, plus the vehicle id as a string. Confirming opens a deep link
 * carrying the car and vehicle ids and closes the dialog; the close icon and the no button only
 * close it. Every click goes through SafeClickListener's onThrottledClick.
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
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesPopUpDataModel

class DetailPopUpDialog : BaseDialogFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // A transparent window background leaves only the inflated layout visible, and outside
        // taps are ignored, so the dialog closes through its buttons.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.dialog_pop_up_after_sales_benefits, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val q = arguments?.getParcelable<AfterSalesPopUpDataModel?>("massage")

        Logger.log( "cek data dialog = " + q)
        // The same placeholder shows while loading and on failure, including when the model or its
        // image is null.
        Glide.with(requireContext()).load(q?.image)
            .apply(RequestOptions().centerCrop().placeholder(R.drawable.ic_placeholder).error(R.drawable.ic_placeholder)
        ).into(view.findViewById<ImageView>(R.id.iv_pop_up_image))

        view.findViewById<TextView>(R.id.tv_pop_up_title).setText(q?.title)
        view.findViewById<TextView>(R.id.tv_pop_up_description).setText(q?.description)

        view.findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })

        view.findViewById<Button>(R.id.btn_ya).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                // A null car_id becomes 0 in the link; the vehicle id string must be numeric,
                // since toInt throws otherwise.
                NavigationHelper.openDeepLink(this@DetailPopUpDialog,
                    "exampleapp://after_sales_benefit?carId=" + (q?.car_id ?: 0) + "&vehicleId=" + (arguments?.getString("vehicle_id")?.toInt())
                )
                dismiss()
            }
        })

        view.findViewById<Button>(R.id.btn_no).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {
        fun newInstance(data: AfterSalesPopUpDataModel, vehicleId: String): DetailPopUpDialog {
            val fragment = DetailPopUpDialog()
            // Keys here must match the reads in onViewCreated, including the spelling massage.
            fragment.arguments = bundleOf(
                "massage" to data,
                "vehicle_id" to vehicleId
            )
            return fragment
        }
    }

}
