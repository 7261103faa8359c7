/*
 * Lists the service advisors passed in the fragment arguments and lets the user pick one. When the
 * select button is pressed, the pick goes to the view model shared with the host activity. The
 * adapter's selection callback keeps only the chosen advisor in selectedItems, and the submit
 * handler reads its first entry before closing the dialog.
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
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class RTBServiceAdvisorDialog : BaseDialogFragment() {
    var advisors: ArrayList<ServiceTypeAdvisorResultModel.Data> = arrayListOf()
    var selectedItems: ArrayList<ServiceTypeAdvisorResultModel.Data?> = arrayListOf()
    private var adapter = ServiceTypeAdapter()
    private val viewModel by sharedViewModel<RealtimeBookingViewModel>()

    companion object {
        public fun newInstance(args: Bundle): RTBServiceAdvisorDialog {return RTBServiceAdvisorDialog().apply {
            arguments = args
        }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.item_list_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        advisors = arguments?.getParcelableArrayList<ServiceTypeAdvisorResultModel.Data>("ListRecomendasiDialog") ?: arrayListOf()
        // Filled from the same argument key as advisors, so before any pick selectedItems holds
        // the whole list and submitting selects its first advisor; with no arguments both lists
        // are empty and nothing is selected.
        selectedItems = arguments?.getParcelableArrayList<ServiceTypeAdvisorResultModel.Data?>("ListRecomendasiDialog") ?: arrayListOf()

        requireView().apply {
            findViewById<TextView>(R.id.tv_titleDialog).text = "Pilih Service Advisor"
            findViewById<Button>(R.id.btn_select_dealer).text = "Pilih"
            findViewById<RecyclerView>(R.id.rv_service_list).apply {
                layoutManager = LinearLayoutManager(requireContext())
                // Qualified because inside this apply block a bare adapter would mean the
                // RecyclerView's own property.
                adapter = this@RTBServiceAdvisorDialog.adapter
            }
            adapter.setItems(advisors)
            findViewById<ImageView>(R.id.iv_dismiss_dialog).setOnClickListener(object : ClickThrottleListener(){
                override fun onThrottledClick(v: View) {
                    dismiss()
                }
            })
            // Replaces rather than adds, so after a pick the list holds exactly that one advisor.
            adapter.setOnItemSelected{
                selectedItems.clear()
                selectedItems.addAll(listOf(it))
            }

            findViewById<Button>(R.id.btn_select_dealer).setOnClickListener(object : ClickThrottleListener(){
                override fun onThrottledClick(v: View) {
                    // Used only for the log line below; the advisor actually submitted comes from
                    // selectedItems.
                    val selectedCodes = advisors
                        .filter { it.isSelected == true }

                    this@RTBServiceAdvisorDialog.launch {
                        Logger.log("Submit ${selectedCodes.size}")
                        selectedItems.getOrNull(0)?.let {
                            viewModel.selectServiceAdvisor(it)
                        }
                    }

                    // Called right after the coroutine is launched, without waiting for
                    // selectServiceAdvisor to run.
                    dismiss()
                }

            })
        }
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
