/*
 * Dialog that lists repair recommendations passed in its arguments, lets the user pick among them
 * and hands the result to a view model shared with the host. newInstance stores the bundle, and
 * onViewCreated reads the list from it, gives that same list to the adapter and wires the dismiss
 * and select buttons. Selection is read back from each item's isSelected flag. On select, the
 * flagged items are sent, or, if none are flagged, every item is cleared and the whole list is
 * sent, and the dialog then dismisses.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBServiceTypeResultModel.PerbaikanModule

import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RTBServiceRecomendasiDialog : BaseDialogFragment() {

    /**
     * Replaced in onViewCreated, and the private setter keeps outside code from swapping it.
     */
    var recommendations = ArrayList<PerbaikanModule>()
        private set
    lateinit var rvAdapter: ServiceRecommendationDialogAdapter
    /**
     * sharedViewModel gives the view model scoped to the host activity, so the chosen items
     * outlive this dialog.
     */
    private val viewModel: RealtimeBookingViewModel by sharedViewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_recomendasi, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing bundle or key gives an empty list, so the dialog shows no rows instead of
        // failing.
        recommendations =
            arguments?.getParcelableArrayList<PerbaikanModule>("ListRecomendasiDialog")
                ?: ArrayList()

        requireView().findViewById<TextView>(R.id.tv_title).text = "Pilih List Perbaikan"
        requireView().findViewById<Button>(R.id.btn_select_accessories).text = "Pilih"

        rvAdapter = ServiceRecommendationDialogAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_list).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = rvAdapter
            rvAdapter.submitList(recommendations)
        }

        requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.btn_select_accessories)
            .setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View?) {
                    val tempSelectedItems = ArrayList<PerbaikanModule>()
                    recommendations.forEach { item ->
                        if (item.isSelected) {
                            tempSelectedItems.add(item)
                        }
                    }
                    // The send runs in a coroutine started by launch, and dismiss on the following
                    // step does not wait for it.
                    launch {
                        if (!tempSelectedItems.isNullOrEmpty()) {
                            Logger2.info("Submit ${tempSelectedItems.size}")
                            viewModel.selectRepairItems(tempSelectedItems)
                        } else {
                            // With nothing flagged, every flag is reset and the full list is sent,
                            // so three unflagged items reach selectRepairItems as three items with
                            // isSelected false.
                            recommendations.forEach { item ->
                                item.isSelected = false
                            }
                            viewModel.selectRepairItems(recommendations)
                        }
                    }
                    dismiss()
                }

            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * For any rows to appear, the bundle must carry a parcelable list under
         * "ListRecomendasiDialog".
         */
        fun newInstance(bundle: Bundle): RTBServiceRecomendasiDialog {
            val fragment = RTBServiceRecomendasiDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

}
