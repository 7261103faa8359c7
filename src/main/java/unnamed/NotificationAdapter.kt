/*
 * Shows notifications in a RecyclerView, with each row inflated from item_notification and filled
 * by the view holder. The adapter keeps its own list of rows. setItems replaces the whole list and
 * redraws every row, and getItem reads from the same list by position.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_notification.*

@SuppressLint("SetTextI18n")
class NotificationAdapter : RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder>() {

    private val items = mutableListOf<NotificationModel.Data>()

    fun getItem(index: Int) = items[index]

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder {
        return NotificationViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_notification, parent, false
            )
        )
    }

    override fun getItemCount(): Int = items.size

    // Copies newItem rather than keeping it, so later changes to the caller's list do not reach
    // the adapter until setItems is called again; notifyDataSetChanged redraws every row because
    // no diff is computed.
    fun setItems(newItem: List<NotificationModel.Data>) {
        items.clear()
        items.addAll(newItem)
        notifyDataSetChanged()
    }

    class NotificationViewHolder(override val containerView: View) :
        RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(data: NotificationModel.Data) {
            notif_title.text = data.title
            notif_description.text = data.description
            // Joins the formatted date with the timezone text and passes it to convertTimeZone
            // with that pattern and GMT+7; a null date_format makes the whole expression null and
            // skips the call.
            notif_date.text = (data.date_format?.plus(data.date?.timezone))?.convertTimeZone("yyyy-MM-dd HH:mm:ssZ", "GMT+7")
            item_notification_pic.loadImage(data.image)

            // Only an explicit true counts as read; false and null both get the unread colour.
            if (data.read == true) {
                container_item_notif.setBackground(R.color.notif_read)
            } else {
                container_item_notif.setBackground(R.color.notif_unread)
            }
        }
    }
}
