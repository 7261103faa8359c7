/*
 * Shows cost-estimation summaries as a list, one row per summary with its service type and fee.
 * setSummaries replaces the whole list and redraws every row. Each bound row formats a present fee
 * with dot thousands separators and shows a fixed dealer message when the fee is null.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.realtime_service_booking.data.model.RTBCostEstimationResultModel
import java.text.DecimalFormat

class CostEstimationAdapter : RecyclerView.Adapter<CostEstimationAdapter.CostEstimationViewHolder>() {
    private val summaries = mutableListOf<RTBCostEstimationResultModel.ListSummeriesModel>()

    fun setSummaries(data: List<RTBCostEstimationResultModel.ListSummeriesModel>) {
        // Clearing before addAll makes the call a replacement rather than an append; an empty list
        // leaves zero rows.
        summaries.clear()
        summaries.addAll(data)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CostEstimationViewHolder {
        return CostEstimationViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_cost_estimation, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return summaries.size
    }

    override fun onBindViewHolder(holder: CostEstimationViewHolder, position: Int) {
        holder.bind(summaries[position], position)
    }

    inner class CostEstimationViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {
        fun bind(data: RTBCostEstimationResultModel.ListSummeriesModel, position: Int) {
            with(containerView) {
                findViewById<TextView>(R.id.service_type).text = data.jenis_service

                // The pattern "#,###" groups by thousands, and the commas are then swapped for
                // dots. For example, 1500000 becomes "1,500,000" and then "1.500.000" in a locale
                // whose grouping separator is a comma.
                val formatter = DecimalFormat("#,###")
                findViewById<TextView>(R.id.service_fee).text =
                    data.jasa_service?.let { formatter.format(it).replace(",", ".") }
                        ?: "Estimasi akan diinformasikan oleh dealer"
            }
        }
    }

}
