/*
 * Shows vehicle records in a RecyclerView. Each row has a collapsible detail area that holds a
 * nested list of that vehicle's members. members and selectedViews are parallel lists: addMembers,
 * replaceMembers and clearAll always change both together, so index i in one matches index i in
 * the other. Tapping a row flips its expanded flag and rebinds only that row. Status taps in the
 * nested list are passed, together with the vehicle id, to the listener given to
 * setOnStatusListener.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel.SelectedView
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleHistoryModel.SelectedViewMember

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_vehicle.*

class VinMemberAdapter : RecyclerView.Adapter<VinMemberAdapter.VinMemberViewHolder>() {

    // This list is public and mutable, but adding or removing items here directly puts it out of
    // step with selectedViews, and onBindViewHolder reads both lists at the same position.
    val members = mutableListOf<ShareVinMemberModel.Data>()
    private var selectedViews = mutableListOf<SelectedView>()
    private var onStatus : ((SelectedViewMember)->Unit)? = null

    inner class VinMemberViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        @SuppressLint("SetTextI18n")
        fun bind(
            data: ShareVinMemberModel.Data,
            i: Int
        ) {
            headerVinCar.text = "${data.vehicle_model} - ${data.plate_number}"
            tvVinNumber.text = data.vin
            tvNameOwner.text = data.owner_name

            val tag = arrayListOf<String>()

            data.members?.forEach {
                val text = it.name
                if (!text.isNullOrEmpty() && text.isNotEmpty()) {
                    tag.add(text)
                }
            }

            val adapterTags = ShareVinMemberAdapter(data.members)
            adapterTags.notifyDataSetChanged()
            rvShareNumber.adapter = adapterTags
            rvShareNumber.isNestedScrollingEnabled = false

           // Wraps each status tap with this vehicle's id. Nothing is sent if setOnStatusListener
           // was never called.
           adapterTags.setOnStatusClickListener {
               onStatus?.invoke(SelectedViewMember(it,data.id))
           }
        }

    }

    fun addMembers(newList: List<ShareVinMemberModel.Data>) {
        members.addAll(newList)
        // Every new row starts collapsed.
        selectedViews.addAll(newList.map { SelectedView(it.id,false) })
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: VinMemberViewHolder, i: Int) {
        val model = members[i]
        holder.bind(model,i)

        // Expanded rows show the detail container with an up arrow, and collapsed rows hide it and
        // show a down arrow.
        if (selectedViews[i].id == model.id) {
            if (selectedViews[i].viewCek) {
                holder.item_list_detail_container.visible()
                holder.imgHeaderGroup.setImageResource(R.drawable.ic_arrow_up)
            }else{
                holder.item_list_detail_container.gone()
                holder.imgHeaderGroup.setImageResource(R.drawable.ic_arrow_down)
            }

        }

        Logger.log("cek selected = %s",selectedViews)
        // Each bind sets a new throttled listener, which captures i, the position at bind time.
        holder.item_list_container.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                Logger.log("cek selected = %s",i)
                // For example, a collapsed row at position 2 becomes expanded, and
                // notifyItemChanged(2) runs onBindViewHolder again to show it.
                selectedViews[i].viewCek = !selectedViews[i].viewCek
                notifyItemChanged(i)
            }
        })
    }

    fun clearAll() {
        members.clear()
        selectedViews.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): VinMemberViewHolder {
        return VinMemberViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_vehicle,
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return members.size
    }

    fun setOnStatusListener(onStatus: (SelectedViewMember) -> Unit) {
        this.onStatus = onStatus
    }

    fun replaceMembers(newList: List<ShareVinMemberModel.Data>) {
        members.clear()
        selectedViews.clear()
        members.addAll(newList)
        selectedViews.addAll(newList.map { SelectedView(it.id,false) })
        notifyDataSetChanged()
    }
}
