/*
 * Shows VIN share members in a RecyclerView, one member_item row each with name and join date, and
 * reports delete taps through one callback. The caller registers that callback with
 * setOnStatusClickListener; each bound row's delete button calls it with that member's id from
 * ClickThrottleListener's onThrottledClick. A null list gives zero rows, and a null entry is not
 * bound.
 */
package unnamed

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinMemberModel

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.member_item.*

class ShareVinMemberAdapter(private val members : List<ShareVinMemberModel.MembersVin?>?) : RecyclerView.Adapter<ShareVinMemberAdapter.MemberViewHolder>() {

    // Stays null until setOnStatusClickListener is called, so taps before that do nothing. It is
    // read at click time, so setting it after rows are bound still takes effect.
    private var onStatusListener: ((vinShareId:Int) -> Unit)? = null

    override fun onBindViewHolder(holder: MemberViewHolder, position: Int) {
        val data = members?.get(position)
        if (data != null) {
            holder.bindMember(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MemberViewHolder {
        return MemberViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.member_item, parent, false)
        )
    }

    fun setOnStatusClickListener(onStatus: (vinShareId: Int) -> Unit) {
        onStatusListener = onStatus
    }

    override fun getItemCount(): Int {
        return members?.size ?: 0
    }

    inner class MemberViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer{
        @SuppressLint("SetTextI18n")
        fun bindMember(data: ShareVinMemberModel.MembersVin){
            memberName.text = data.name
            memberJoinDate.text = data.join_date_format
            btnDeleteMember.setOnClickListener(object : ClickThrottleListener() {
                override fun onThrottledClick(v: View) {
                    // data.id is captured per bind; when a recycled holder is bound again, a new
                    // listener replaces this one with the new member's id.
                    onStatusListener?.invoke(data.id)
                }
            })
        }
    }

}
