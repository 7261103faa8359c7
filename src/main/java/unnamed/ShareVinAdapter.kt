/*
 * Shows VIN share requests in a RecyclerView and reports accept or reject taps back to its owner
 * as a request id. The owner registers two optional callbacks, then supplies data through setItems
 * or addItems; both calls trigger a full rebind. Each bind fills the row's text fields and shows
 * the action area only when the status is 0. It also colours the status text by its code and
 * attaches new throttled click listeners that capture that row's data.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.features.getvehicle.model.ShareVinRequestModel

class ShareVinAdapter : RecyclerView.Adapter<ShareVinAdapter.VinViewHolder>() {

    /**
     * The adapter owns this list; elements are copied in with addAll, so later changes to a
     * caller's list are not seen.
     */
    private val items: MutableList<ShareVinRequestModel.Data> = mutableListOf()
    /**
     * Both callbacks receive the request id, not the adapter position; while a callback is null,
     * taps on its button do nothing.
     */
    private var onAccept: ((Int) -> Unit)? = null
    private var onReject: ((Int) -> Unit)? = null

    fun setOnAcceptListener(onStatus: (Int) -> Unit) {
        onAccept = onStatus
    }

    fun setOnRejectListener(onStatus: (Int) -> Unit) {
        onReject = onStatus
    }

    /**
     * Replaces every row, and an empty input clears the list. notifyDataSetChanged rebinds all
     * visible rows because no finer change is reported.
     */
    fun setItems(newItems: List<ShareVinRequestModel.Data>) {
        items.clear()
        items.addAll(newItems)
        notifyDataSetChanged()
    }

    /**
     * Appends after the existing rows, e.g. 10 rows plus 5 gives 15; duplicates are kept, since
     * nothing checks for them.
     */
    fun addItems(moreItems: List<ShareVinRequestModel.Data>) {
        items.addAll(moreItems)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VinViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.vinItem, parent, false)
        return VinViewHolder(view)
    }

    override fun onBindViewHolder(holder: VinViewHolder, position: Int) {
        holder.bind(items[position])
    }

    override fun getItemCount(): Int = items.size

    /**
     * Views are looked up by id on every bind rather than cached; containerView is the inflated
     * vinItem layout.
     */
    inner class VinViewHolder(val containerView: View) :
        RecyclerView.ViewHolder(containerView) {

        /**
         * Visibility and colour are set explicitly in every branch because views are recycled: a
         * row last bound to a pending item must be hidden again when it is reused for a settled
         * one.
         */
        fun bind(data: ShareVinRequestModel.Data) {
            containerView.findViewById<TextView>(R.id.vin).text = data.vin
            containerView.findViewById<TextView>(R.id.statusDescription).apply {
                text = data.status_description
            }
            containerView.findViewById<TextView>(R.id.createdAtFormat).text = data.created_at_format
            containerView.findViewById<TextView>(R.id.requestTypeDescription).text = data.request_type_description
            containerView.findViewById<TextView>(R.id.userRequestName).text = data.user_request_name
            containerView.findViewById<TextView>(R.id.name).text = data.name

            // Hanya tampilkan layout aksi jika status == 0
            if (data.status == 0) {
                containerView.findViewById<LinearLayout>(R.id.statusLayout).visibility = View.VISIBLE
                containerView.findViewById<View>(R.id.actionView).visibility = View.VISIBLE
            } else {
                containerView.findViewById<LinearLayout>(R.id.statusLayout).visibility = View.GONE
                containerView.findViewById<View>(R.id.actionView).visibility = View.GONE
            }

            // Warna status sesuai kode status
            val context = containerView.findViewById<TextView>(R.id.statusDescription).context
            // Statuses 1, 2 and 4 have their own colours; status 0 and any other code, e.g. 3, use
            // statusDefault.
            when (data.status) {
                0 -> {
                    containerView.findViewById<TextView>(R.id.statusDescription).setTextColor(
                        ContextCompat.getColor(context, R.color.statusDefault)
                    )
                }
                1 -> {
                    containerView.findViewById<TextView>(R.id.statusDescription).setTextColor(
                        ContextCompat.getColor(context, R.color.statusOne)
                    )
                }
                2 -> {
                    containerView.findViewById<TextView>(R.id.statusDescription).setTextColor(
                        ContextCompat.getColor(context, R.color.statusTwo)
                    )
                }
                4 -> {
                    containerView.findViewById<TextView>(R.id.statusDescription).setTextColor(
                        ContextCompat.getColor(context, R.color.statusFour)
                    )
                }
                else -> {
                    containerView.findViewById<TextView>(R.id.statusDescription).setTextColor(
                        ContextCompat.getColor(context, R.color.statusDefault)
                    )
                }
            }

            // Setup button listeners
            containerView.findViewById<Button>(R.id.btnAccept).setOnClickListener(
                AcceptClickListener(this@ShareVinAdapter, data)
            )
            containerView.findViewById<Button>(R.id.btnRejected).setOnClickListener(
                RejectClickListener(this@ShareVinAdapter, data)
            )
        }

        // Click listener untuk tombol accept - menggunakan ClickThrottleListener
        inner class AcceptClickListener(
            private val adapter: ShareVinAdapter,
            private val data: ShareVinRequestModel.Data
        ) : ClickThrottleListener() {
            /**
             * Sends the id captured when the row was bound; rebinding replaces this listener, so a
             * recycled row reports its current item.
             */
            override fun onThrottledClick(v: View) {
                adapter.onAccept?.invoke(data.id)
            }
        }

        // Click listener untuk tombol reject - menggunakan ClickThrottleListener
        inner class RejectClickListener(
            private val adapter: ShareVinAdapter,
            private val data: ShareVinRequestModel.Data
        ) : ClickThrottleListener() {
            /**
             * Works like accept, but passes the captured id to onReject.
             */
            override fun onThrottledClick(v: View) {
                adapter.onReject?.invoke(data.id)
            }
        }
    }
}
