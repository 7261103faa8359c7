/*
 * Shows vehicle records in a RecyclerView, one item_vehicle row for each record. The adapter owns
 * a mutable list: addItems appends to it and replaceItems clears it first, and both then redraw
 * the whole list. Each holder fills its row's text fields from one record through synthetic view
 * access. It shows the plate number or the chassis number, and it tints a colour swatch from a hex
 * code.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_vehicle.*

class VehicleAdapter : RecyclerView.Adapter<VehicleAdapter.VehicleViewHolder>() {
    private val vehicles = mutableListOf<VehicleModel.Data>()
    fun getItem(position: Int): VehicleModel.Data {
        return vehicles[position]
    }

    fun addItems(items: List<VehicleModel.Data>) {
        vehicles.addAll(items)
        // No changed range is reported, so every visible row is bound again.
        notifyDataSetChanged()
    }

    fun replaceItems(items: List<VehicleModel.Data>) {
        vehicles.clear()
        vehicles.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleAdapter.VehicleViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle, parent, false)
        return VehicleViewHolder(view)
    }

    override fun onBindViewHolder(holder: VehicleAdapter.VehicleViewHolder, position: Int) {
        holder.bind(vehicles[position])
    }

    override fun getItemCount(): Int {
        return vehicles.size
    }

    class VehicleViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(data: VehicleModel.Data) {
            tv_vehicle_model.text = data.car_model
            tv_production_year.text = data.production_year.toString()
            tv_vehicle_deliver_date.text = data.created_at_format
            tv_vehicle_warranty_end_date.text = data.warranty_end_date_format
            tv_vehicle_vin.text = data.vin.toString()
            // A null or empty plate number falls back to the chassis number.
            tv_vehicle_plat_number.text = if (data.plate_number.isNullOrEmpty()) {
                data.vehicle_chassis
            } else {
                data.plate_number
            }
            // The swatch shows only for a code that is not empty, not a dash, and not the same as
            // the colour name.
            if (data.color_code != "" && data.color_code != "-" && data.color_code != data.color_name) {
                iv_color_code_vehicle.visibility = View.VISIBLE
                // mutate keeps the tint from changing the drawable state shared with other rows
                // that use the same background.
                val swatch = iv_color_code_vehicle.background.mutate()
                try {
                    // For example, code FF0000 becomes #FF0000. A malformed code makes parseColor
                    // throw, which is handled below.
                    swatch.setTint(Color.parseColor("#" + data.color_code))
                } catch (e: Exception) {
                    // This clears any tint left from an earlier bind, because holders are
                    // recycled.
                    swatch.setTintList(null)
                    Logger.log("error parsing $e")
                }
            } else {
                iv_color_code_vehicle.visibility = View.GONE
            }
            tv_vehicle_status.text = data.ownership.toString()
        }
    }
}
