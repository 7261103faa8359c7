/*
 * Lists service type options as radio buttons in a RecyclerView, with a single selection tracked
 * by position. setItems replaces the data and redraws the list. Tapping a row's button, through a
 * throttling click listener, records that position, redraws every row so only that button stays
 * checked, and passes the item to the callback set with setOnItemSelected.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.ServiceTypeAdvisorResultModel

class ServiceTypeAdapter : RecyclerView.Adapter<ServiceTypeAdapter.AdvisorViewHolder>() {
    private val items = ArrayList<ServiceTypeAdvisorResultModel.Data>()
    private var onItemSelected: ((ServiceTypeAdvisorResultModel.Data) -> Unit)? = null
    /**
     * Starts at 0, so the first item shows as checked before any tap. setItems does not reset it,
     * so after new data the same position stays checked.
     */
    private var selectedPosition = 0

    inner class AdvisorViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        fun bind(data: ServiceTypeAdvisorResultModel.Data, position: Int) {
            containerView.findViewById<RadioButton>(R.id.cb_selected_advisor).text = data.name
            itemView.findViewById<RadioButton>(R.id.cb_selected_advisor).isChecked = getSelectedPosition() == position
            itemView.findViewById<RadioButton>(R.id.cb_selected_advisor).setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    // Uses the position captured when the row was bound. A full redraw rebinds
                    // every row, so this stays in step with items.
                    setSelectedPosition(position)
                    // The callback is optional; if none was set, only the selection changes.
                    onItemSelected?.invoke(items[position])
                    Logger.log("posision cek = ${getSelectedPosition()}")
                }
            })
        }
    }

    fun getSelectedPosition(): Int {
        return selectedPosition
    }

    fun setSelectedPosition(position: Int) {
        // Both branches redraw all rows, so tapping the already selected item still refreshes the
        // list.
        if (selectedPosition != position){
            selectedPosition = position
            notifyDataSetChanged()
        }
        else {
            notifyDataSetChanged()
        }

    }

    override fun onBindViewHolder(holder: AdvisorViewHolder, position: Int) {
        holder.bind(items[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvisorViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_advisor_dialog, parent, false)
        return AdvisorViewHolder(view)
    }

    fun setItems(data: List<ServiceTypeAdvisorResultModel.Data>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    fun setOnItemSelected(onStatus: (ServiceTypeAdvisorResultModel.Data) -> Unit) {
        this.onItemSelected = onStatus
    }
}
