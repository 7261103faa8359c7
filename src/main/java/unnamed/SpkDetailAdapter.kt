package unnamed

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackerSearchResultModel
import id.co.sellara.mitsubishimotors.features.spktracker.model.SpkDetailModel

/**
 * The vehicles of one order (SPK) in the tracker's list, each bound by SpkTrackerViewHolder together with its
 * order; the delete and contact-dealer taps go to the listeners the order's row hands on.
 */
class SpkDetailAdapter : RecyclerView.Adapter<SpkTrackerViewHolder>() {
    private val details = mutableListOf<SpkDetailModel>()
    private var searchModel: SPKTrackerSearchResultModel? = null
    private var deleteListener: ((String) -> Unit)? = null
    private var detailListener: ((String, String) -> Unit)? = null

    fun setDetails(list: List<SpkDetailModel>) {
        details.clear()
        details.addAll(list)
        notifyDataSetChanged()
    }

    fun setSearchModel(model: SPKTrackerSearchResultModel) {
        searchModel = model
    }

    fun setDeleteListener(listener: (String) -> Unit) {
        deleteListener = listener
    }

    fun setDetailListener(listener: (String, String) -> Unit) {
        detailListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SpkTrackerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_spk_detail, parent, false))

    override fun onBindViewHolder(holder: SpkTrackerViewHolder, position: Int) {
        searchModel?.let { holder.bind(details[position], it, deleteListener, detailListener) }
    }

    override fun getItemCount() = details.size
}
