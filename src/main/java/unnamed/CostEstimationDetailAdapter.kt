/*
 * Shows a list of cost-estimate lines. Each row gives a part name and its subtotal with
 * dot-grouped thousands, or a dealer-estimate notice when the subtotal is missing. Rows come from
 * the adapter's own list, which setItems replaces as a whole.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import kotlinx.android.synthetic.main.item_cost_estimation.view.*
import java.text.DecimalFormat

class CostEstimationDetailAdapter: RecyclerView.Adapter<CostEstimationDetailAdapter.CostEstimationViewHolder>() {
    private val items = arrayListOf<RTBCostEstimationResultModel.DetailsModuleEstimation>()

    override fun onBindViewHolder(holder: CostEstimationViewHolder, position: Int) {
       holder.bind(items[position], position)
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CostEstimationViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_cost_estimation, parent, false)
        return CostEstimationViewHolder(view)
    }

    /**
     * Copies data into the adapter's own list, so later edits to the caller's list stay hidden
     * until the next setItems, which redraws every row.
     */
    fun setItems(data: List<RTBCostEstimationResultModel.DetailsModuleEstimation>) {
        items.clear()
        items.addAll(data)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    inner class CostEstimationViewHolder(val containerView: View): RecyclerView.ViewHolder(containerView) {
        fun bind(data: RTBCostEstimationResultModel.DetailsModuleEstimation, position: Int) {
            containerView.txtCost_partName.text = data.part_name
            // Example: a subtotal of 1500000 formats as 1,500,000 where the default locale groups
            // with commas, and the replace below turns it into 1.500.000.
            val dec = DecimalFormat("#,###")
            containerView.txtCost_total.text = if (data.sub_total != null) {
                val totalCost = dec.format(data.sub_total)
                // Use dots as thousands separators
                totalCost.replace(",", ".")
            }else {
                "Estimasi akan diinformasikan oleh dealer"
            }
        }
    }
}
