/*
 * Shows vehicles as inflated item_vehicle rows in a RecyclerView. Each row shows the brand, the
 * plate number or else the chassis number, and a photo loaded by Glide. setVehicles replaces the
 * whole list and redraws every row. getVehicle reads the item at a position.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel

class VehicleAdapter2 : RecyclerView.Adapter<VehicleAdapter2.VehicleViewHolder>() {
    private val vehicles: MutableList<VehicleModel.Data> = mutableListOf()

    fun setVehicles(vehicles: List<VehicleModel.Data>) {
        this.vehicles.clear()
        this.vehicles.addAll(vehicles)
        // No per-item diff is computed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    fun getVehicle(position: Int): VehicleModel.Data {
        // Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
        return vehicles[position]
    }

    override fun getItemCount(): Int {
        return vehicles.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VehicleViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; parent still
        // supplies the layout params.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vehicle, parent, false)

        return VehicleViewHolder(view)
    }

    override fun onBindViewHolder(holder: VehicleViewHolder, position: Int) {
        val vehicle = vehicles[position]
        holder.bind(vehicle)
    }

    class VehicleViewHolder(val containerView: View) : RecyclerView.ViewHolder(containerView) {

        fun bind(vehicle: VehicleModel.Data) {
            containerView.findViewById<TextView>(R.id.tv_brand_name).text = vehicle.brand_name

            val vehicleNumber = containerView.findViewById<TextView>(R.id.tv_plate_number)

            // True when the plate is null or empty, and then the chassis number is shown instead.
            val plateNumber = if (vehicle.plate_number.isNullOrEmpty()) {
                true
            } else {
                false
            }

            vehicleNumber.text = if (plateNumber) vehicle.vehicle_chassis else vehicle.plate_number

            // centerCrop fills the image view, and the default vehicle drawable shows while the
            // photo loads or if it is missing.
            Glide.with(containerView)
                .load(vehicle.photo)
                .apply(
                    com.bumptech.glide.request.RequestOptions().centerCrop()
                        .placeholder(R.drawable.default_vehicle_image)
                )
                .into(containerView.findViewById<ImageView>(R.id.iv_vehicle))
        }
    }
}
