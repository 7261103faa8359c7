/*
 * Shows a vehicle's service history as expandable rows in a RecyclerView. replaceItems fills two
 * parallel lists: the data items and a matching SelectedView per item with its expanded flag.
 * onBindViewHolder fills each row's text through VehicleViewHolder and shows or hides the detail
 * block from that flag. It also attaches a click listener that flips the flag and rebinds only
 * that row. Both lists must be kept the same length and in the same order, since each is indexed
 * by the same position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel.Data
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel.SelectedView

class VehicleHistoryAdapter() :
    RecyclerView.Adapter<VehicleHistoryAdapter.VehicleViewHolder>() {

    val items = mutableListOf<Data>()

    /**
     * Kept index-aligned with items, and only replaceItems adds to or clears it.
     */
    var selectedItems = mutableListOf<SelectedView>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle_history, parent, false)
        return VehicleViewHolder(
            view
        )
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {

        holder.bindData(items[position], position)

        // Expansion state is applied only when the ids at this position match in both lists. For
        // rows built by replaceItems, they match by construction.
        if (selectedItems[position].id == items[position].id) {
            if (selectedItems[position].viewCek) {
                holder.containerView.findViewById<ConstraintLayout>(R.id.item_list_detail_container).show()
                holder.containerView.findViewById<ImageView>(R.id.img_drop)
                    .setImageResource(R.drawable.ic_drop_up)
            } else {
                holder.containerView.findViewById<ConstraintLayout>(R.id.item_list_detail_container).hide()
                holder.containerView.findViewById<ImageView>(R.id.img_drop)
                    .setImageResource(R.drawable.ic_drop_down)
            }
        }

        Logger.log("cek selected = %s", selectedItems)

        // The position captured here is used by the listener later, so a row is toggled by its
        // bind-time index.
        holder.containerView.findViewById<ConstraintLayout>(R.id.item_list_container).setOnClickListener(
            ItemClickListener(position, this@VehicleHistoryAdapter)
        )
    }

    override fun getItemCount(): Int = items.size

    /**
     * Both lists are cleared and refilled before the single notifyDataSetChanged, so no bind sees
     * them out of step.
     */
    fun replaceItems(newList: List<Data>) {
        items.clear()
        selectedItems.clear()
        items.addAll(newList)
        // Every new item starts collapsed.
        selectedItems.addAll(newList.map { SelectedView(id = it.id, viewCek = false) })
        notifyDataSetChanged()
    }

    class VehicleViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        /**
         * A missing dealer or smart package leaves the matching text fields null. A null service
         * type or kind shows "None".
         */
        fun bindData(item: Data, position: Int) {
            containerView.findViewById<TextView>(R.id.tv_dealer).text = item.dealer?.nickname
            containerView.findViewById<AppCompatTextView>(R.id.tv_date).text =
                item.date_format
            containerView.findViewById<TextView>(R.id.tv_description).text =
                item.dealer?.nickname
            containerView.findViewById<TextView>(R.id.tv_place).text =
                item.dealer?.name
            containerView.findViewById<TextView>(R.id.tv_address).text =
                item.dealer?.alamat

            containerView.findViewById<TextView>(R.id.tv_service_type).text =
                item.service_type ?: "None"
            containerView.findViewById<TextView>(R.id.tv_service_kind).text =
                item.service_kind ?: "None"
            // A null or empty odometer clears the field's text.
            if ((item.odometer != null) && (item.odometer.length > 0)) {
                // For example, an odometer value of "12000" shows as "12000 Km".
                containerView.findViewById<TextView>(R.id.tv_odometer).text =
                    item.odometer + " Km"
            } else {
                containerView.findViewById<TextView>(R.id.tv_odometer).text = ""
            }

            containerView.findViewById<TextView>(R.id.tv_smart_pc_type).text =
                item.smart_package?.type
            containerView.findViewById<TextView>(R.id.tv_smart_pc_duration).text =
                item.smart_package?.duration
            containerView.findViewById<TextView>(R.id.tv_smart_pc_expired).text =
                item.smart_package?.expired

            containerView.findViewById<TextView>(R.id.tv_service_advisor).text =
                item.mechanic_name

            containerView.findViewById<TextView>(R.id.tv_service_category).text =
                item.service_kind ?: "None"

            // Parts that are null, or whose name is null or empty, are skipped. A null quantity
            // still adds the row, with the text null after the colon.
            var modelList = mutableListOf<String>()
            if (item.spareparts != null) {
                for (part in item.spareparts) {
                    if ((part != null) &&
                        (part.parts_name != null) &&
                        (part.parts_name.length > 0)) {
                        modelList.add(part.parts_name +
                                " : " +
                                part.quantity?.toInt())
                    }
                }
            }

            // Each bind builds a fresh StringListAdapter for the nested list and turns off nested
            // scrolling inside the outer list.
            containerView.findViewById<RecyclerView>(R.id.rv_spare_parts).apply {
                val adapter = StringListAdapter(modelList)
                adapter.notifyDataSetChanged()
                setAdapter(adapter)
                setNestedScrollingEnabled(false)
            }

            containerView.findViewById<TextView>(R.id.tv_notes).text =
                item.mechanic_notes
        }
    }

    /**
     * Flips the expanded flag at its position and asks the adapter to rebind just that row.
     */
    class ItemClickListener(
        private val position: Int,
        private val adapter: VehicleHistoryAdapter
    ) : ClickThrottleListener() {
        override fun onThrottledClick(view: View?) {
            Logger.log("cek selected = %s", position)
            // The flag must change before notifyItemChanged, because the rebind reads it to show
            // or hide the detail block and choose the arrow icon.
            adapter.selectedItems[position].viewCek = !adapter.selectedItems[position].viewCek
            adapter.notifyItemChanged(position)
        }
    }
}
