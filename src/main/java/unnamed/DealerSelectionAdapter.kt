/*
 * Shows dealer suggestions as rows, each with a single-choice radio button and a tappable dealer
 * name. The adapter keeps the selected index in one field. Each bind checks the row whose index
 * matches that field. A radio click stores the new index and rebinds every row, so only one row
 * stays checked. Callers fill the list with replaceDealers and register two listeners: rows invoke
 * one on radio clicks and the other on name taps.
 */
package unnamed

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.dealer.DealerActivity
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.DealerSuggestionResultModel

class DealerSelectionAdapter : RecyclerView.Adapter<DealerSelectionAdapter.SelectionHolder>() {
    /**
     * Starts at 0, so the first row shows as checked before any click, and replacing the list does
     * not reset it.
     */
    private var selected: Int = 0
    private val dealers = mutableListOf<DealerSuggestionResultModel.ListDealer>()
    private var itemStatusListener : ((DealerSuggestionResultModel.ListDealer) -> Unit)? = null
    /**
     * Invoked with true just before a name tap opens the dealer detail screen.
     */
    private var statusListener: ((Boolean)->Unit)? = null

    fun getSelectedPosition(): Int {
        return selected
    }

    override fun onBindViewHolder(holder: SelectionHolder, i: Int) {
        holder.bind(dealers[i], i)
    }

    fun setOnStatusListener(onStatus: (Boolean) -> Unit) {
        statusListener = onStatus
    }

    override fun getItemCount(): Int {
        return dealers.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SelectionHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.itemDealerDialog, parent, false)
        return SelectionHolder(view)
    }

    fun replaceDealers(data: List<DealerSuggestionResultModel.ListDealer>) {
        dealers.clear()
        dealers.addAll(data)
        notifyDataSetChanged()
    }

    fun setOnItemStatusListener(onStatus: (DealerSuggestionResultModel.ListDealer) -> Unit) {
        itemStatusListener = onStatus
    }

    /**
     * Rebinds all rows rather than only the two that changed, because each row's checked state
     * comes from this index at bind time.
     */
    fun setSelectedPosition(position: Int) {
        selected = position
        notifyDataSetChanged()
    }

    inner class SelectionHolder(private val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        fun bind(data: DealerSuggestionResultModel.ListDealer, i: Int) {
            containerView.findViewById<TextView>(R.id.dealer_name).text = data.dealer_name
            containerView.findViewById<TextView>(R.id.start).text = data.start
            containerView.findViewById<TextView>(R.id.end).text = data.end
            containerView.findViewById<TextView>(R.id.distance).text = data.distance

            itemView.findViewById<RadioButton>(R.id.cb_selected_dealer).apply {
                isChecked = getSelectedPosition() == i
                setOnClickListener(object : SafeClickListener() {
                    override fun onSafeClick(view: View) {
                        setSelectedPosition(i)
                        // Runs after the selection is updated, so the listener can call
                        // getSelectedPosition and get the clicked index.
                        itemStatusListener?.invoke(dealers[i])
                        loge("posision cek = ${getSelectedPosition()}")
                    }
                })
            }
            containerView.findViewById<TextView>(R.id.dealer_name).setOnClickListener {
                loge("cek id = ${data.dealer_id}")
                statusListener?.invoke(true)
                // Opens DealerActivity with the extras detail=true and the dealer's id, using the
                // context of the tapped view.
                IntentHelper.createIntent(it.context, DealerActivity::class.java, emptyArray())
                    .putExtras(
                        bundleOf(
                            "detail" to true,
                            "id" to data.dealer_id
                        )
                    )
                    .apply {
                        it.context.startActivity(this)
                    }
            }
            containerView.findViewById<TextView>(R.id.dealer_name).apply {
                paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
            }

        }

    }
}
