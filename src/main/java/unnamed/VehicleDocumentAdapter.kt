/*
 * A RecyclerView adapter that shows vehicle documents as an image with view and download buttons.
 * updateItems replaces the whole list and triggers a full rebind. onBindViewHolder fills the
 * holder through bind, then rewires both buttons with SafeClickListener handlers that call the
 * listeners registered through the two setters. The document type decides which buttons are shown.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import com.bumptech.glide.request.RequestOptions
import id.co.sellara.mitsubishimotors.features.vehicle.model.VehicleDigitalDocumentModel

class VehicleDocumentAdapter :
    RecyclerView.Adapter<VehicleDocumentAdapter.DocumentViewHolder>() {

    /**
     * The adapter owns this list; updateItems copies entries in, so later changes to the caller's
     * list are not seen.
     */
    private val items = mutableListOf<VehicleDigitalDocumentModel.Data>()

    /**
     * Stays null until set, so a click before registration does nothing.
     */
    private var viewListener: ((VehicleDigitalDocumentModel.Data) -> Unit)? = null
    private var downloadListener: ((VehicleDigitalDocumentModel.Data) -> Unit)? = null

    fun updateItems(list: List<VehicleDigitalDocumentModel.Data>) {
        items.clear()
        items.addAll(list)
        // Rebinds every row, because no per-item change information is computed.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DocumentViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_vehicle_document, parent, false)
        return DocumentViewHolder(view)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: DocumentViewHolder, position: Int) {
        holder.bind(items[position])
        val data = items[position]
        // Listeners are set again on every bind, because a recycled holder would otherwise keep
        // the handlers of the row it showed before.
        holder.containerView.findViewById<Button>(R.id.btnViewFile).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                // With no file, a dialog with an OK button that dismisses it is shown instead of
                // calling viewListener.
                if (!data.file.isNullOrEmpty()) {
                    viewListener?.invoke(items[position])
                } else {
                    holder.containerView.findViewById<Button>(R.id.btnViewFile).context.alert {
                        message = "Data tidak ditemukan"
                        negativeButton(android.R.string.ok) { it.dismiss() }
                    }.show()
                }
            }
        })
        // Each branch sets both visibility and label, because a recycled row may still carry the
        // other type's settings.
        if (data.type == "after-sales") {
            holder.containerView.findViewById<Button>(R.id.btnViewFile).visibility = View.GONE
            holder.containerView.findViewById<Button>(R.id.btnDownload).text = "Lihat Dokumen"
        } else {
            holder.containerView.findViewById<Button>(R.id.btnViewFile).visibility = View.VISIBLE
            holder.containerView.findViewById<Button>(R.id.btnDownload).text = "Download"
        }
        holder.containerView.findViewById<Button>(R.id.btnDownload).setOnClickListener(object : SafeClickListener() {
            override fun onSafeClick(view: View) {
                downloadListener?.invoke(items[position])
            }
        })
    }

    fun setOnDownloadClickListener(listener: (VehicleDigitalDocumentModel.Data) -> Unit) {
        downloadListener = listener
    }

    fun setOnViewClickListener(listener: (VehicleDigitalDocumentModel.Data) -> Unit) {
        viewListener = listener
    }

    class DocumentViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {

        /**
         * The description is written and then the text view is hidden, so the name is never
         * visible; the image is loaded with Glide.
         */
        fun bind(data: VehicleDigitalDocumentModel.Data) {
            containerView.findViewById<TextView>(R.id.tv_item_vehicle_document_name).text =
                data.description
            containerView.findViewById<TextView>(R.id.tv_item_vehicle_document_name).visibility =
                View.GONE
            Glide.with(containerView.findViewById<ImageView>(R.id.iv_item_vehicle_document_image).context)
                .load(data.image)
                .apply(
                    RequestOptions()
                        .defaults()
                        .override(R.dimen.imagePlaceholder)
                        .placeholder(R.dimen.imagePlaceholder)
                ).into(containerView.findViewById<ImageView>(R.id.iv_item_vehicle_document_image))
        }
    }
}
