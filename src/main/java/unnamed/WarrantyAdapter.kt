/*
 * Lists warranty entries, showing each VIN with a detail button that hands the row's item to a
 * registered listener. replaceItems swaps the whole list and refreshes every row.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.getvehicle.model.WarrantyModel

class WarrantyAdapter(private val context: Context) :
    RecyclerView.Adapter<WarrantyAdapter.WarrantyViewHolder>(){

    private val items = arrayListOf<WarrantyModel.DataWarranty>()

    private var itemClickListener: ((WarrantyModel.DataWarranty) -> Unit)? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WarrantyViewHolder {
        // Inflates with the context given to the constructor rather than the parent's.
        val view = LayoutInflater.from(context).inflate(R.layout.itemWarranty, parent, false)
        return WarrantyViewHolder(view)
    }

    override fun onBindViewHolder(holder: WarrantyViewHolder, position: Int) {
        val item = items[position]
        holder.vinText.text = item.vin
        // The item is captured at bind time, but the listener is looked up when the click fires. A
        // listener registered after binding still works, and clicks do nothing while it is null.
        holder.detailButton.setOnClickListener(object : ClickThrottleListener(){
            override fun onThrottledClick(view: View?) {
                itemClickListener?.invoke(item)
            }
        })
    }

    fun setOnItemClickListener(listener: (WarrantyModel.DataWarranty) -> Unit) {
        itemClickListener = listener
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun replaceItems(list: List<WarrantyModel.DataWarranty>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    class WarrantyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val vinText = itemView.findViewById<TextView>(R.id.vinText)
        val detailButton = itemView.findViewById<Button>(R.id.detailButton)
    }
}
