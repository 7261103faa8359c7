/*
 * Shows cancellation reasons as a single-choice list. Tapping a row highlights it, clears the
 * highlight on the previous choice, and shows the supplied EditText only when the last reason is
 * picked. submitReasons replaces the whole list at once. A caller reads selectedIndex with
 * getReason and lastIndex to find the chosen reason and to tell whether it is the free-text
 * option.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.cancelbooking.model.CancelBookingReasonModel
import kotlinx.android.synthetic.main.item_cancel_reason.view.*
import org.jetbrains.anko.textColorResource

class CancelReasonAdapter(
    private val mEdtOtherReason: EditText,
): RecyclerView.Adapter<CancelReasonAdapter.CancelReasonViewHolder>() {

    private val reasons = mutableListOf<CancelBookingReasonModel.Data>()

    /**
     * -1 means nothing is chosen yet; only a row click changes it, and submitReasons does not
     * reset it.
     */
    var selectedIndex = -1
        private set

    fun getReason(index: Int): CancelBookingReasonModel.Data = reasons[index]

    val lastIndex: Int get() = reasons.lastIndex

    inner class CancelReasonViewHolder(
        val containerView: View
    ) : RecyclerView.ViewHolder(containerView), View.OnClickListener {

        init {
            containerView.setOnClickListener(this)
        }

        fun bind(data: CancelBookingReasonModel.Data) {
            containerView.apply {
                reason.text = data.title

                // Comparing against the holder's position makes recycled views repaint correctly
                // when they are rebound to another row.
                if (selectedIndex == position){
                    setBackgroundColor(Color.parseColor("#ED1B2D"))
                    reason.textColorResource = R.color.selected
                } else {
                    setBackgroundColor(Color.TRANSPARENT)
                    reason.textColorResource = R.color.normal
                }
            }
        }

        override fun onClick(v: View) {
            // The old row is refreshed before the index moves, so it is rebound with the normal
            // colours while the new row gets the highlight.
            notifyItemChanged(selectedIndex)
            selectedIndex = adapterPosition
            notifyItemChanged(selectedIndex)

            // the last reason lets the user type a custom one
            if (selectedIndex == reasons.size - 1) {
                mEdtOtherReason.show()
            } else {
                mEdtOtherReason.hide()
            }
        }

    }

    override fun getItemCount(): Int = reasons.size

    override fun onBindViewHolder(holder: CancelReasonViewHolder, position: Int) {
        holder.bind(reasons[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CancelReasonViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cancel_reason, parent, false)
        return CancelReasonViewHolder(view)
    }

    fun submitReasons(newList: List<CancelBookingReasonModel.Data>) {
        this.reasons.clear()
        this.reasons.addAll(newList)
        notifyDataSetChanged()
    }

}
