/*
 * Shows a dialog listing vehicle accessories passed in through the fragment arguments, lets the
 * user tick items, and sends the chosen ones to a credit-simulation view model shared with the
 * host activity. The ticks live on the accessory objects themselves through isSelected, so the
 * selection callback, the adapter and the accept button all read and write the same list.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.creditSimulation.model.VehicleAccessoriesModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccessoriesDialog : BaseDialogFragment() {
    companion object {
        /**
         * Callers should put the accessory list in args under "ListAccessoriesDialog"; without it
         * the dialog opens with an empty list.
         */
        fun newInstance(args: Bundle): AccessoriesDialog {
            return AccessoriesDialog().apply {
                arguments = args
            }
        }
    }

    lateinit var rvAdapter: AccessoriesAdapter
    /**
     * Replaced in onViewCreated; the isSelected flags of these items are the only record of what
     * the user ticked.
     */
    var accessories: ArrayList<VehicleAccessoriesModel.AccessoriesData> = arrayListOf()
    /**
     * Scoped to the activity, so the filter result set here outlives this dialog and is seen by
     * anything else using the activity's view model.
     */
    private val viewModel: CreditSimulationViewModel by viewModel(owner = {
        ViewModelOwner.from(
            requireActivity(),
            requireActivity()
        )
    })
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_accessories, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val accessoriesParcelable =
            arguments?.getParcelableArrayList<VehicleAccessoriesModel.AccessoriesData>("ListAccessoriesDialog")
        // Missing arguments give an empty list, and accept then sends an empty list to the view
        // model.
        accessories = accessoriesParcelable ?: arrayListOf()



        rvAdapter = AccessoriesAdapter()
        // A tick marks the accessory in the list the accept button filters, and redraws its row.
        rvAdapter.setOnSelectionListener { id, selected ->
            accessories.filter { it.id == id }.forEach { it.isSelected = selected }
            // The list object is changed in place rather than resubmitted, so every row is redrawn
            // to show the new flags.
            rvAdapter.notifyDataSetChanged()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_accessories).apply {
            layoutManager = LinearLayoutManager(requireContext())
            adapter = rvAdapter
            rvAdapter.submitList(accessories)
        }

        val ivClose = requireView().findViewById<ImageView>(R.id.iv_dismiss_dialog)
        ivClose.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                dismiss()
            }
        })
        val btnAccept = requireView().findViewById<Button>(R.id.btn_select_accessories)
        btnAccept.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                val selectedItem =
                    accessories.filter { it.isSelected }
                launch {
                    // Example: with three accessories and one ticked, one item is sent; with none
                    // ticked, all three are cleared and the whole list is sent.
                    if(selectedItem.isNotEmpty()) {
                        Logger.log("Submit ${selectedItem.size}")
                        viewModel.filterSelectedAccessories(selectedItem)
                    } else {
                        accessories.forEach { it.isSelected = false }
                        viewModel.filterSelectedAccessories(accessories)
                    }
                }
                // Runs right after launch without waiting for the view model call to finish.
                dismiss()
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
