/*
 * RecyclerView adapter that shows JadwalSholat entries, binding each row to a name, a time and an
 * icon. The adapter keeps its own ArrayList and copies into it in setItems, so later changes to
 * the caller's list do not reach it. Every change triggers a full notifyDataSetChanged.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.ramadhan.model.JadwalSholat

class JadwalSholatAdapter: RecyclerView.Adapter<JadwalSholatAdapter.PrayerTimeViewHolder>() {
    private val items = ArrayList<JadwalSholat>()

    fun setItems(items: List<JadwalSholat>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearItems() {
        this.items.clear()
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: PrayerTimeViewHolder, position: Int) {
        // position is bounded by getItemCount, so it stays within items as long as items change
        // only through setItems or clearItems.
        holder.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PrayerTimeViewHolder {
        return PrayerTimeViewHolder(
                LayoutInflater.from(parent.context)
                        .inflate(R.layout.item, parent, false)
        )
    }

    override fun getItemCount() = items.size

    inner class PrayerTimeViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        fun bind(item: JadwalSholat) {
            // The views are looked up again on every bind, not cached in the holder.
            containerView.findViewById<TextView>(R.id.name).text = item.name
            containerView.findViewById<TextView>(R.id.time).text = item.time
            containerView.findViewById<ImageView>(R.id.icon).setImageRes(item.icon)
        }
    }
}
