/*
 * Lists SPK tracker search results, with each row showing the SPK number, a delete icon and a
 * nested list drawn by SpkDetailAdapter. Callers register callbacks through the three setters and
 * supply data through updateItems, which replaces every item and redraws all rows. Tapping the
 * delete icon sends the item id to the item click callback and logs an analytics event through the
 * hosting BaseActivity. The delete and detail callbacks are handed on to each nested adapter when
 * its row is bound.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKTrackerSearchResultModel

class SpkTrackerSearchAdapter : RecyclerView.Adapter<SpkTrackerSearchAdapter.SpkViewHolder>() {
    private var itemClickListener: ((String) -> Unit)? = null
    private var deleteListener: ((String) -> Unit)? = null
    private var detailListener: ((String, String) -> Unit)? = null
    /**
     * Null entries still count in getItemCount, but onBindViewHolder skips binding them.
     */
    private var searchResults: MutableList<SPKTrackerSearchResultModel?> = mutableListOf()

    fun setItemClickListener(listener: (String) -> Unit) {
        this.itemClickListener = listener
    }
    fun setDeleteListener(listener: (String) -> Unit) {
        this.deleteListener = listener
    }
    fun setDetailListener(listener: (String, String) -> Unit) {
        this.detailListener = listener
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: SpkViewHolder, position: Int) {
        val data = searchResults[position]
        if (data != null) {
            holder.bind(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpkViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.fragment_spk_item_search, parent, false)
        return SpkViewHolder(v)
    }

    override fun getItemCount(): Int {
        return searchResults.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateItems(searchResult: List<SPKTrackerSearchResultModel?>) {
        // Clearing and then copying makes later changes to the caller's list invisible to the
        // adapter until the next call.
        searchResults.clear()
        searchResults.addAll(searchResult)
        notifyDataSetChanged()
    }

    /**
     * Only logs an analytics event with the SPK's user, dealer, salesman and customer fields. The
     * context must be a BaseActivity, or the cast throws.
     */
    private fun showDeleteConfirmation(context: Context,model: SPKTrackerSearchResultModel){
        (context as BaseActivity).setMoengageLogEvent("Lacak Pesanan Kendaraan History - Delete SPK"){
            add("current_page" to "Lacak Pesananan Kendaraan")
            add("user_id" to model.user_id)
            add("spk_number" to model.spk_number)
            add("dealer_id" to model.dealer_id)
            add("dealer_code" to model.dealer_code)
            add("dealer_name" to model.dealer_name)
            add("salesman_code" to model.salesman_code)
            add("salesman_name" to model.salesman_name)
            add("spk_customer" to model.spk_customer)
        }
    }

    /**
     * Declared inner so the holder can read the adapter's listener fields and call
     * showDeleteConfirmation.
     */
    inner class SpkViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        @SuppressLint("SetTextI18n")
        fun bind(data: SPKTrackerSearchResultModel) {
            val spkNumber = containerView.findViewById<TextView>(R.id.spk_no)
            spkNumber.text = data.spk_number
            containerView.findViewById<ImageView>(R.id.iv_delete_s_p_k_number_item).setOnClickListener(
                object : SafeClickListener() {
                    override fun onThrottledClick(v: View?) {
                        itemClickListener?.invoke(data.id.toString())
                        showDeleteConfirmation(containerView.context,data)
                    }
                }
            )
            // The nested adapter gets both the detail list and the whole search model.
            val adapter = SpkDetailAdapter()
            adapter.setDetails(data.details)
            adapter.setSearchModel(data)
            containerView.findViewById<RecyclerView>(R.id.rv_spk).adapter = adapter
            // Listeners are copied when a row binds, so a listener set later only reaches rows
            // bound after that.
            if(deleteListener!=null) adapter.setDeleteListener(deleteListener!!)
            if(detailListener!=null) adapter.setDetailListener(detailListener!!)
        }
    }
}
