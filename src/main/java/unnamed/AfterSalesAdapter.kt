/*
 * Shows a list of after-sales documents in a RecyclerView. Each row has a description, an image
 * loaded by Glide, and view and download buttons. replaceItems swaps the whole list and redraws
 * every row. Button clicks go through throttled listeners to callbacks the host sets. Before
 * calling its callback, the view button checks that the item has a file, and shows an alert when
 * it does not.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

import id.co.sellara.mitsubishimotors.features.vehicle.model.AfterSalesModel

import kotlinx.android.extensions.LayoutContainer
import kotlinx.android.synthetic.main.item_file_document.*

import org.jetbrains.anko.alert

class AfterSalesAdapter : RecyclerView.Adapter<AfterSalesAdapter.AfterSalesViewHolder>() {

    /**
     * Owned by the adapter: replaceItems copies elements into it, so later changes to the caller's
     * list are not shown until the next replaceItems call.
     */
    private val items: MutableList<AfterSalesModel> = mutableListOf()

    /**
     * Both callbacks stay null until the host sets them, so clicks before then do nothing.
     */
    private var onViewFileListener: ((AfterSalesModel) -> Unit)? = null
    private var onDownloadListener: ((AfterSalesModel) -> Unit)? = null

    /**
     * The whole list changes at once, so notifyDataSetChanged is used; without it, the rows would
     * keep showing the old data.
     */
    fun replaceItems(list: List<AfterSalesModel>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun setOnDownloadListener(listener: (AfterSalesModel) -> Unit) {
        onDownloadListener = listener
    }

    fun setOnViewFileListener(listener: (AfterSalesModel) -> Unit) {
        onViewFileListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AfterSalesViewHolder =
        AfterSalesViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_file_document, parent, false)
        )

    override fun getItemCount(): Int = items.size

    /**
     * Click listeners are attached again on every bind so that a recycled row acts on the item it
     * now shows.
     */
    override fun onBindViewHolder(holder: AfterSalesViewHolder, position: Int) {
        holder.bind(items[position])

        val model = items[position]
        holder.btnViewFile.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                val data = model
                // A null file and an empty file both count as missing; the null check runs first,
                // so the !! is reached only when file is non-null.
                if (data.file == null || data.file?.isEmpty()!!) {
                    // No file attached to this item: tell the user instead of opening it
                    val context = holder.btnViewFile.context
                    context.alert {
                        message = "Data tidak ditemukan"
                        positiveButton(android.R.string.ok) {
                            it.dismiss()
                        }
                    }.show()
                } else {
                    onViewFileListener?.invoke(items[position])
                }
            }
        })

        holder.btnDownload.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // Download has no file check, so the callback also gets items whose file is null
                // or empty.
                onDownloadListener?.invoke(items[position])
            }
        })

    }

    class AfterSalesViewHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView),
        LayoutContainer {
        /**
         * dontTransform stops Glide from cropping or scaling the image, and one drawable serves as
         * both the loading placeholder and the error image.
         */
        fun bind(data: AfterSalesModel) {
            tv_title_desc.text = data.description
            Glide.with(icon_document.context)
                .load(data.image)
                .apply(
                    RequestOptions().dontTransform()
                        .placeholder(R.drawable.ic_load_image)
                        .error(R.drawable.ic_load_image)
                )
                .into(icon_document)
        }
    }
}
