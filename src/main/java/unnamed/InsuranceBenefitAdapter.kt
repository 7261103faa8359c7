/*
 * Shows a list of insurance benefits as always-expanded rows, each with a bold title in the
 * primary colour, its terms text and a nested list of details drawn by InsuranceDetailAdapter. The
 * benefit list may be null, and then the adapter reports zero items. onBindViewHolder passes each
 * row its position and the total count, so the holder can hide the separator under the final row.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.vehicle.model.InsuranceBenefitModel

class InsuranceBenefitAdapter(
    private val benefits: List<InsuranceBenefitModel.TypesBenefit>?,
) :
    RecyclerView.Adapter<InsuranceBenefitAdapter.BenefitViewHolder>() {

    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        val data = benefits?.get(position)

        if (data != null) {
            holder.bind(
                data,
                position, itemCount
            )
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): BenefitViewHolder {
        val v = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.fragment_insurance_item_benefit,
                parent,
                false
            )
        return BenefitViewHolder(v)
    }

    override fun getItemCount(): Int {
        // A null list gives zero rows, so RecyclerView never calls onBindViewHolder and the get
        // above is not reached.
        return benefits?.size ?: 0
    }

    class BenefitViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {
        @SuppressLint("SetTextI18n", "UseCompatLoadingForDrawables")
        fun bind(
            data: InsuranceBenefitModel.TypesBenefit,
            position: Int,
            itemLength: Int,
        ) {
            val title = containerView.findViewById<TextView>(R.id.tv_benefit_name)
            title.text = data.name
            // Passing null as the typeface keeps the current font family and only forces bold
            // style.
            title.setTypeface(null, Typeface.BOLD)
            title.setTextColor(ContextCompat.getColor(title.context, R.color.primary))

            Logger.log("cek position vehicle = $position")
            Logger.log("cek position vehicle = $itemLength")

            val desc = containerView.findViewById<TextView>(R.id.tv_benefit_description)
            desc.text = data.term_condition

            // Every bind hides the drop-down icon and shows the description and nested list, so a
            // recycled row can never keep a collapsed state.
            containerView.findViewById<ImageView>(R.id.iv_drop_down).visibility =
                View.GONE
            containerView.findViewById<TextView>(R.id.tv_benefit_description).visibility =
                View.VISIBLE
            containerView.findViewById<RecyclerView>(R.id.rv_benefit).visibility =
                View.VISIBLE

            // Hide the separator line under the last item
            if (position == itemLength - 1) {
                containerView.findViewById<View>(R.id.last_line).visibility =
                    View.GONE
            } else {
                // The else branch is needed because rows are recycled: with 3 items only position
                // 2 hides the line, and a view reused at position 0 must show it again.
                containerView.findViewById<View>(R.id.last_line).visibility =
                    View.VISIBLE
            }

            // A new detail adapter is built on every bind, so the nested list always matches this
            // row's data.details.
            val qq = InsuranceDetailAdapter(
                data.details
            )

            containerView.findViewById<RecyclerView>(R.id.rv_benefit)
                .adapter = qq

            // Nested scrolling is turned off so the inner list does not scroll on its own and
            // scrolls with the outer list.
            containerView.findViewById<RecyclerView>(R.id.rv_benefit)
                .isNestedScrollingEnabled = false
        }
    }
}
