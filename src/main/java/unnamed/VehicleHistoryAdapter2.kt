/*
 * Renders vehicle history entries as rows that expand and collapse. Two lists run side by side:
 * items holds the data, and selectedItems holds an expanded flag plus id for the entry at the same
 * index. updateList rebuilds both lists together. When a row header is tapped, the click listener
 * flips that row's flag and asks for a rebind. onBindViewHolder then shows or hides the detail
 * container and swaps the check icon. The view holder fills the text fields and a nested list of
 * spare parts.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.specialevent.model.SmartPc
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel
import kotlinx.android.extensions.LayoutContainer

class VehicleHistoryAdapter2 : RecyclerView.Adapter<VehicleHistoryAdapter2.VehicleHistoryViewHolder>() {
    /**
     * Entries in the order they are displayed; getItemCount is based on this list.
     */
    private val items = mutableListOf<VehicleHistoryModel.Data>()
    /**
     * Per-row expanded state, kept index-aligned with items by updateList.
     */
    private var selectedItems = mutableListOf<VehicleHistoryModel.SelectedView>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleHistoryViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        return VehicleHistoryViewHolder(layoutInflater.inflate(R.layout.layout_vehicle_history,parent,false))
    }

    override fun onBindViewHolder(holder: VehicleHistoryViewHolder, position: Int) {
        val data = items[position]
        // This lookup assumes selectedItems holds an entry at every index of items, which
        // updateList provides by filling both from the same list.
        val cu=selectedItems[position]
        holder.bind(data,position)

        // The expanded or collapsed state is applied only when the stored id matches the entry's
        // id at this index.
        if (cu.id==data.id) {
            if (cu.viewCek) {
                holder.itemView.findViewById<ConstraintLayout>(R.id.item_list_detail_container).show()
                holder.itemView.findViewById<ImageView>(R.id.ivChk).setImageResource(R.drawable.ic_chk)
            } else {
                holder.itemView.findViewById<ConstraintLayout>(R.id.item_list_detail_container).hide()
                holder.itemView.findViewById<ImageView>(R.id.ivChk).setImageResource(R.drawable.ic_rectangle)
            }
        }
        Logger.log("cek selected = %s", selectedItems)

        val constraintLayout = holder.itemView.findViewById<ConstraintLayout>(R.id.item_list_container)
        // The click handling is placed in onThrottledClick of a ClickThrottleListener subclass.
        constraintLayout.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                Logger.log("cek selected = %s", position)

                // For example, a collapsed row goes from false to true, and the rebind then shows
                // the details with ic_chk.
                selectedItems[position].viewCek = !selectedItems[position].viewCek
                notifyItemChanged(position)
            }
        })
    }


    override fun getItemCount(): Int {
        return items.size
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateList(newList: List<VehicleHistoryModel.Data>) {
        items.clear()
        selectedItems.clear()
        items.addAll(newList)
        selectedItems.addAll(newList.map { VehicleHistoryModel.SelectedView(it.id, false) })
        notifyDataSetChanged()
    }

    class VehicleHistoryViewHolder (override val containerView: View ) :
        RecyclerView.ViewHolder(containerView), LayoutContainer{

        @SuppressLint("SetTextI18n")
        fun bind(data: VehicleHistoryModel.Data, position: Int){
            // The dealer nickname fills two views, and a missing dealer leaves the dealer fields
            // null.
            containerView.findViewById<TextView>(R.id.tvDealer).text = data.dealer?.nickname
            containerView.findViewById<AppCompatTextView>(R.id.tvTanggal).text = data.date_format
            containerView.findViewById<TextView>(R.id.tvNaDealer).text = data.dealer?.nickname
            containerView.findViewById<TextView>(R.id.tvValIdDealer).text = data.dealer?.name
            containerView.findViewById<TextView>(R.id.tvValAdDealer).text = data.dealer?.alamat
            // A null service type is shown as "None".
            containerView.findViewById<TextView>(R.id.tvValTipeServis).text = data.service_type ?:
                    "None"
            containerView.findViewById<TextView>(R.id.tvValJenisService).text =
                data.service_kind ?: "None"

            // The odometer text is set only when the value is non-empty, e.g. "1200" becomes "1200
            // Km". Otherwise the text is cleared.
            if (!data.odometer.isNullOrEmpty())
                containerView.findViewById<TextView>(R.id.tvValKmSaatIni).text = "${data.odometer} Km"
            else
                containerView.findViewById<TextView>(R.id.tvValKmSaatIni).text = ""

            containerView.findViewById<TextView>(R.id.tvValJenisPakt).text = data.smart_package?.type
            containerView.findViewById<TextView>(R.id.tvValDurasiPakt).text = data.smart_package?.duration
            containerView.findViewById<TextView>(R.id.tvValBerakhirPakt).text = data.smart_package?.expired
            containerView.findViewById<TextView>(R.id.tvValMekanik).text = data.mechanic_name
            containerView.findViewById<TextView>(R.id.tvTipeServis).text = data.service_kind ?:
                    "None"

            // Null spare-part entries and entries with a null or empty name are skipped.
            val smListSp: ArrayList<String> = ArrayList()

            data.spareparts?.forEach { sp ->
                if (sp != null)
                    if (!sp.parts_name.isNullOrEmpty())
                        // For example, name "Filter" with quantity 2 gives "Filter : 2". A null
                        // quantity prints as "null" through the string template.
                        smListSp.add("${sp.parts_name} : ${sp.quantity?.toInt()}")
            }



            // A new StringListAdapter is created on every bind, replacing whatever the reused
            // holder showed before.
            val spAdapter = StringListAdapter(smListSp)
            spAdapter.notifyDataSetChanged()
            containerView.findViewById<RecyclerView>(R.id.rvSp).apply{
                adapter =spAdapter
                // With nested scrolling off, the inner list does not scroll on its own inside the
                // outer list.
                isNestedScrollingEnabled=false
            }

            // The mechanic notes go in last, with null leaving the view empty.
            containerView.findViewById<TextView>(R.id.tvKet).text = data.mechanic_notes
        }
    }
}
