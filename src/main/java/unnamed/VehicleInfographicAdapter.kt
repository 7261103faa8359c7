/*
 * Shows a list of vehicle infographic images in a RecyclerView. Each image opens its web link when
 * tapped. setItems replaces the whole list and redraws it. onCreateViewHolder inflates
 * item_list_infographic, and onBindViewHolder passes the item at that position to bind. bind loads
 * the image with Glide. Its click handler opens WebViewActivityV4 with the item's webview_url, or
 * shows a Toast when that URL is null or empty.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV4
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleInfographicModel

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_list_infographic.*

class VehicleInfographicAdapter : RecyclerView.Adapter<VehicleInfographicAdapter.InfographicViewHolder>() {
    // getItemCount and onBindViewHolder read this list, so changes must go through setItems to
    // keep positions in step with what the adapter last notified.
    val items: MutableList<VehicleInfographicModel.Data> = mutableListOf()

    fun setItems(list: List<VehicleInfographicModel.Data>) {
        // Clearing first and then copying means later edits to the caller's list are not seen. An
        // empty list leaves the view blank.
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    // LayoutContainer lets the synthetic imvInfografis reference resolve against containerView.
    class InfographicViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(data: VehicleInfographicModel.Data) {
            Glide.with(imvInfografis.context)
                    .load(data.image)
                    .apply(RequestOptions().centerInside().placeholder(R.drawable.image_logo).error(R.drawable.image_error))
                    .into(imvInfografis)

            // Setting the listener on every bind replaces the one from earlier use of this holder,
            // so a recycled row opens its current item's link.
            imvInfografis.setOnClickListener(object : SafeClickListener() {
                override fun onThrottledClick(v: View) {
                    val contex = imvInfografis.context
                    when {
                        // A null or empty URL falls through to the Toast branch.
                        data.webview_url.isNullOrEmpty().not() -> {
                            contex.startActivity(
                                    contex.toIntent<WebViewActivityV4>()
                                            .putExtra(WebViewFragment.toolbarTitleKey, "")
                                            .putExtra(WebViewFragment.linkKey, data.webview_url)
                            )
                        }
                        else -> {
                            Toast.makeText(imvInfografis.context, "Link info grafis kosong", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            })

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InfographicViewHolder {
        // attachToRoot is false because RecyclerView attaches the view itself.
        return InfographicViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list_infographic, parent, false))
    }

    override fun onBindViewHolder(holder: InfographicViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
