/*
 * Shows vehicle records in a RecyclerView, binding each into an item_vehicle row. Callers replace
 * the whole list with setVehicles or append a page with addVehicles, and both redraw every row.
 * The listener set through setOnItemClickListener is read only when a row's detail button is
 * clicked, so it can be set before or after data arrives.
 */
package unnamed

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_vehicle.*

class VehicleListAdapter : RecyclerView.Adapter<VehicleListAdapter.ViewHolder>() {

        // Owned by the adapter: callers' lists are copied in, so later changes to them show only
        // after another set or add call.
        private val vehicles = mutableListOf<VehicleModel.Data>()
        private var onItemClickListener: ((VehicleModel.Data) -> Unit)? = null

        fun setOnItemClickListener(listener: (VehicleModel.Data) -> Unit) {
                onItemClickListener = listener
        }

        fun setVehicles(vehicles: List<VehicleModel.Data>) {
                this.vehicles.clear()
                this.vehicles.addAll(vehicles)
                notifyDataSetChanged()
        }
        fun addVehicles(vehicles: List<VehicleModel.Data>) {
                this.vehicles.addAll(vehicles)
                // Redraws every row even though only the tail changed.
                notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
                // attachToRoot is false because RecyclerView attaches the row itself and throws if
                // a new holder's view is already attached.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_vehicle, parent, false)
                return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
                val vehicle = vehicles[position]
                holder.bindVehicle(vehicle)
        }

        override fun getItemCount(): Int {
                return vehicles.size
        }

        // Throws IndexOutOfBoundsException for a position outside 0 until getItemCount().
        fun getItem(position: Int): VehicleModel.Data = vehicles[position]

        inner class ViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
                fun bindVehicle(vehicle: VehicleModel.Data) {

                        // The bare view names are synthetic properties looked up inside
                        // containerView, which LayoutContainer supplies.
                        carModel.text = vehicle.car_model
                        year.text = vehicle.production_year.toString()
                        vin.text = vehicle.vin.toString()

                        // An empty or null plate_number falls back to vehicle_chassis.
                        plateNumber.text = if(vehicle.plate_number.isNullOrEmpty())vehicle.vehicle_chassis else vehicle.plate_number
                        createdDate.text = vehicle.created_at_format
                        warrantyEndDate.text = vehicle.warranty_end_date_format

                        ownership.text = vehicle.ownership

                        // The swatch is hidden when there is no usable hex code: empty, "-", or
                        // the same text as the name, e.g. code "Red" with name "Red".
                        if(vehicle.color_code == "" || vehicle.color_code == "-" || ( vehicle.color_code == vehicle.color_name)) {
                                idColorThumbnail.visibility = View.GONE
                        } else {
                                idColorThumbnail.visibility = View.VISIBLE
                                // mutate() gives this row its own drawable state, so tinting it
                                // leaves other views that share the background resource unchanged.
                                val swatch = idColorThumbnail.background.mutate()
                                // parseColor throws on a malformed code. The error is logged and
                                // the swatch's tint is cleared.
                                try {
                                        // A code such as "FF0000" becomes "#FF0000".
                                        swatch.setTint(Color.parseColor("#" + vehicle.color_code))
                                } catch (e:Exception) {
                                        swatch.setTintList(null)
                                        Logger2.log("error parsing $e")
                                }
                        }

                        // Each bind replaces the recycled row's listener; the adapter's listener
                        // is looked up at click time, and nothing happens if none is set.
                        btnDetailVehicle.setOnClickListener(object : SafeClickListener() {
                                override fun onThrottledClick(v: View?) {
                                        onItemClickListener?.invoke(vehicle)
                                }
                        })

                        // The same placeholder shows while loading and on failure; into() also
                        // cancels any earlier load still pending for this recycled ImageView.
                        Glide.with(containerView)
                                .load(vehicle.image)
                                .apply(
                                        RequestOptions()
                                                .placeholder(R.drawable.placeholder_vehicle)
                                                .error(R.drawable.placeholder_vehicle)
                                )
                                .into(idVehicleThumbnail)

                }
        }
}
