/*
 * Shows a filterable list of chassis and engine number rows, each with a check icon. setItems
 * stores a master list and a displayed list. filter rebuilds the displayed list from the master by
 * matching a substring of the chassis number, and RecyclerView only ever reads the displayed list.
 * Tapping the icon flips a holder-local flag and reports the new state and the item to the
 * listener. The item's isCheckState is not written here, so a toggle survives rebinding or
 * filtering only if the listener records it.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.spktracker.model.SPKDialogModel

class SpkDialogAdapter  : RecyclerView.Adapter<SpkDialogAdapter.SpkViewHolder>() {

    inner class SpkViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        private val context = itemView.context
        private val chassisText = itemView.findViewById<TextView>(R.id.chassisText)
        private val engineText = itemView.findViewById<TextView>(R.id.engineText)
        private val checkIcon = itemView.findViewById<ImageView>(R.id.checkIcon)
        /**
         * A copy of the item's check state, reset from the model on every bind and flipped on each
         * tap.
         */
        private var checked = false

        fun bind(data : SPKDialogModel, listener :  ((Boolean, SPKDialogModel) -> Unit)?) {
            chassisText.text = data.chassisNo
            engineText.text = data.engineNo
            checked = data.isCheckState
            if (checked) {
                checkIcon.setImageResource(R.drawable.iconchecked)
            } else {
                checkIcon.setImageResource(R.drawable.uncheckedicon)
            }

            // Replaced on each bind so a recycled holder toggles and reports only its current
            // item.
            checkIcon.setOnClickListener(object : ClickThrottleListener(){
                override fun onThrottledClick(view: View?) {
                    // From checked, one tap sets false, shows the unchecked icon and calls
                    // listener(false, data); the next tap reverses that.
                    if (checked) {
                        checked = false
                        checkIcon.setImageResource(R.drawable.uncheckedicon)
                        listener?.invoke(checked, data)
                    }
                    else {
                        checked = true
                        checkIcon.setImageResource(R.drawable.iconchecked)
                        listener?.invoke(checked, data)
                    }
                }
            })
        }
    }

    private val displayedItems = mutableListOf<SPKDialogModel>()
    private val allItems = mutableListOf<SPKDialogModel>()
    /**
     * Null until setOnCheckListener is called; rows bound before then hold null and report nothing
     * until they are bound again.
     */
    private var checkListener: ((Boolean, SPKDialogModel) -> Unit)? = null

    override fun onBindViewHolder(holder: SpkViewHolder, position: Int) {
        val data = displayedItems[position]
        holder.bind(data, checkListener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpkViewHolder {
        return SpkViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_dialog_spk, parent, false))
    }

    fun setOnCheckListener(listener: (Boolean, SPKDialogModel) -> Unit) {
        checkListener = listener
    }

    /**
     * Both lists get the same elements, so any active filter is dropped; only the elements are
     * copied, not the caller's list.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun setItems(data : List<SPKDialogModel>) {
        displayedItems.clear()
        displayedItems.addAll(data)

        allItems.clear()
        allItems.addAll(data)
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun filter(chassisNo : CharSequence?) {
        // A null or empty query restores the full master list.
        if (chassisNo.isNullOrEmpty()) {
            displayedItems.clear()
            displayedItems.addAll(allItems)
        } else {
            displayedItems.clear()
            val listData = mutableListOf<SPKDialogModel>()
            for (item in allItems) {
                // Case-sensitive substring match: "MK2" matches "ABMK2X" but not "abmk2x".
                if (item.chassisNo.contains(chassisNo)) {
                    listData.add(item)
                }
            }
            displayedItems.addAll(listData)
        }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return displayedItems.size
    }
}
