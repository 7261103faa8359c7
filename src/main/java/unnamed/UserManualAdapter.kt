/*
 * Shows user manual entries through a ListAdapter, which compares each submitted list with the
 * current one using the diff callback. Each row shows the title, year, file type, variant and a
 * reformatted modification date. Two buttons pass the row's item to the online callback or the
 * download callback. Those callbacks are adapter fields read at click time, so setting them after
 * rows are bound still takes effect.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.user_manual.model.UserManualModel

internal class UserManualAdapter() : ListAdapter<UserManualModel.Data, UserManualAdapter.UserManualViewHolder>(UserManualDiffCallback()) {

    private var onOnlineClickListener: ((UserManualModel.Data) -> Unit)? = null
    private var onDownloadClickListener: ((UserManualModel.Data) -> Unit)? = null

    fun setDownloadListener(listener: (UserManualModel.Data) -> Unit) {
        onDownloadClickListener = listener
    }

    fun setOnlineListener(listener: (UserManualModel.Data) -> Unit) {
        onOnlineClickListener = listener
    }

    inner class UserManualViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item : UserManualModel.Data) {
            // Views are looked up on every bind rather than cached in the holder.
            val txtTitle = itemView.findViewById<TextView>(R.id.title)
            val txtYear = itemView.findViewById<TextView>(R.id.year)
            val fileType = itemView.findViewById<Button>(R.id.fileType)
            val variant = itemView.findViewById<TextView>(R.id.variant)
            val dateModified = itemView.findViewById<TextView>(R.id.dateModified)
            val onlineView = itemView.findViewById<Button>(R.id.btn_baca_online)
            val downloadView = itemView.findViewById<Button>(R.id.btn_download_owner_manual)

            txtTitle.text = item.title
            txtYear.text = item.year.toString()
            fileType.text = item.file_type.toString()
            // A null variant is shown as the text "null" at first, but the branch below then hides
            // it.
            variant.text = item.variant.toString()
            // The icon follows the variant's visibility; both branches set it because a recycled
            // row may carry the other state.
            if (item.variant.isNullOrEmpty()) {
                variant.visibility = View.GONE
                itemView.findViewById<ImageView>(R.id.variantIcon).visibility = View.GONE
            }
            else {
                variant.visibility = View.VISIBLE
                itemView.findViewById<ImageView>(R.id.variantIcon).visibility = View.VISIBLE
            }
            // Converts from day-month-year with time to day, full month name and year, so the time
            // is not shown.
            dateModified.text = DateUtils.convertDateFormat(item.date_modified, "dd-MM-yyyy hh:mm:ss", "dd MMMM yyyy")
            // New listeners on each bind capture this row's item; the callback field is read only
            // when the click happens.
            onlineView.setOnClickListener(object: ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    onOnlineClickListener?.invoke(item)
                }

            })

            downloadView.setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View?) {
                    onDownloadClickListener?.invoke(item)
                }

            })
        }
    }

    class UserManualDiffCallback : DiffUtil.ItemCallback<UserManualModel.Data>() {
        override fun areContentsTheSame(oldItem : UserManualModel.Data, newItem : UserManualModel.Data): Boolean {
            // Content equality uses equals, so any difference that equals detects makes the row
            // bind again.
            return oldItem == newItem
        }

        override fun areItemsTheSame(oldItem : UserManualModel.Data, newItem : UserManualModel.Data): Boolean {
            // Identity is the hash code: items with equal hashes count as the same entry, and an
            // edit that changes the hash is handled as a removal plus an insertion rather than an
            // update.
            return oldItem.hashCode() == newItem.hashCode()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserManualViewHolder {
        return UserManualViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.recycler_user_manual, parent, false))
    }

    override fun onBindViewHolder(holder: UserManualViewHolder, position: Int) {
        // getItem reads from the list most recently committed by submitList.
        val currentItem = getItem(position)
        holder.bind(currentItem)
    }
}
