/*
 * Builds a fragment's view in code, listing recommendation items from a view model obtained
 * through the activity, and filters spare parts by the item the user taps. On creation it fills
 * the adapter from viewModel.recommendations and highlights the row stored in
 * viewModel.categoryCount. A tap builds a SparePartFilter, asks the view model for spare parts,
 * saves the tapped position back to categoryCount, records two named events with key/value pairs
 * made by dataof, and then closes the fragment with dismiss().
 */
package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartFilter
import kotlinx.coroutines.launch
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textView
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

@SuppressLint("SetTextI18n")
class FilterRecomendationDialog : BaseFragment2() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Shared with the hosting activity
    private val viewModel: SparePartViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(
            null,
            null,
            { ViewModelOwner.from(requireActivity(), requireActivity()) },
            SparePartViewModel::class,
            null
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = UI {
        verticalLayout {
            orientation = LinearLayout.VERTICAL
            padding = dip(8)
            textView {
                text = "Filter by"
                textSize = 16f
                applyCustomFont()
                applyPrimaryTextStyle()
                padding = dip(8)
            }.lparams(matchParent, wrapContent)
            val adapter1 = FilterCategoryAdapter()

            recyclerView {
                layoutParams = RecyclerView.LayoutParams(matchParent, matchParent)
                layoutManager = LinearLayoutManager(context)
                adapter = adapter1

                launch {
                    adapter1.setItems(viewModel.recommendations)
                    // Restores the previous choice: after a tap on position 2 sets categoryCount
                    // to 2, row 2 is selected again the next time this view is built.
                    adapter1.selectedPosition = viewModel.categoryCount
                }
                setOnItemClickListener { _, position, _ ->
                    launch {
                        // Only the tapped item's id goes into the filter, as text, and sorting is
                        // fixed to name; an item with id 5 gives recom "5".
                        val filter = SparePartFilter(
                            sortType = "name",
                            recom = adapter1.getItem(position).id.toString()
                        )
                        viewModel.getSparePart(filter)
                        // Stored after the request is made, so the next build of this view
                        // highlights the same row.
                        viewModel.categoryCount = position
                        setMoengageLogEvent("Spare Parts Filter - By Car") {
                            add("current_page" dataof "Spare Part")
                            add("success_status" dataof true)
                            add("car_id" dataof adapter1.getItem(position).id)
                            add("car_name" dataof adapter1.getItem(position).title)
                        }
                        setTdLogEvent("t107037_mymitsubishiapp_sparepartsfilterbycar") {
                            add("current_page" dataof "Spare Part")
                            add("car_id" dataof adapter1.getItem(position).id)
                            add("car_name" dataof adapter1.getItem(position).title)
                        }
                        // Called only after the request and both event calls, so the fragment
                        // closes last.
                        dismiss()
                    }
                }
            }
        }
    }.view
}
