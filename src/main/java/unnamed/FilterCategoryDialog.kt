/*
 * Shows a vertical list of spare-part categories as a dialog fragment built in code. It shares
 * SparePartViewModel with the hosting activity. When the view is created, it reads the categories
 * and the remembered selection from that view model. Tapping a row requests spare parts filtered
 * by that category and sorted by name, logs two analytics events, stores the tapped position back
 * in the view model and dismisses the dialog.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartFilter
import kotlinx.coroutines.launch
import org.jetbrains.anko.dip
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent

class FilterCategoryDialog : BaseFragment2() {
    // Scoped to the hosting activity
    private val viewModel: SparePartViewModel by viewModel(
        owner = {
            ViewModelOwner.from(
                requireActivity(),
                requireActivity()
            )
        }
    )

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return UI {
            linearLayout {
                padding = dip(8)
                orientation = LinearLayout.VERTICAL

                textView {
                    text = "Filter by"
                    textSize = 16f
                    customFont()
                    stylePrimaryText()
                    padding = dip(8)
                }.lparams(width = matchParent, height = wrapContent)

                val adapter = FilterCategoryAdapter()
                recyclerView {
                    layoutManager = LinearLayoutManager(this.context)
                    this.adapter = adapter
                }.apply {

                    // Fills the list in a coroutine launched on the fragment; sparePartCount holds
                    // a row position here and becomes the adapter's selected row.
                    this@FilterCategoryDialog.launch {
                        adapter.setItems(
                            viewModel.categories
                        )
                        adapter.selectedPosition = (
                            viewModel.sparePartCount
                        )
                    }

                    onItemClick { _, position, _ ->
                        launch {
                            val filter = SparePartFilter(
                                filterType = adapter.getItem(position).id.toString(),
                                sortType = "name"
                            )
                            viewModel.getSparePart(filter)

                            setMoengageLogEvent("Spare Parts Filter - By Item") {
                                add("current_page" to "Spare Part")
                                add("success_status" to true)
                                add("spare_parts_id" to adapter.getItem(position).id)
                                add("spare_parts_name" to adapter.getItem(position).title)
                            }

                            setTdLogEvent("t107038_mymitsubishiapp_spbyitem") {
                                add("current_page" to "Spare Part")
                                add("user_id" to CachePrefs.instance.getUserId())
                                add("spare_parts_id" to adapter.getItem(position).id)
                                add("spare_parts_name" to adapter.getItem(position).title)
                            }
                            // Saved after logging so the next opening marks this row, then the
                            // dialog closes.
                            viewModel.sparePartCount = position
                            dismiss()
                        }
                    }
                }
            }
        }.view
    }
}
