/*
 * Shows TestDriveModel.Data rows in item_test_drive cards. setItems rebuilds the backing list and
 * redraws every row. onBindViewHolder and getItem both index that same list, so a clicked position
 * maps to the row on screen.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.testdrive.model.TestDriveModel

/**
 * The test drives of one tab: car, dealer, date and time, status. setItems replaces the list; getItem hands a row's
 * test drive to the detail screen.
 */
class TestDriveAdapter : RecyclerView.Adapter<TestDriveAdapter.TestDriveViewHolder>() {
    private val items = mutableListOf<TestDriveModel.Data>()

    /**
     * Only TestDriveModel.Data elements are kept, so a list of three with one foreign object gives
     * two rows.
     */
    fun setItems(list: List<Any>) {
        items.clear()
        items.addAll(list.filterIsInstance<TestDriveModel.Data>())
        notifyDataSetChanged()
    }

    /**
     * The position must lie in 0 until getItemCount(), or the list throws.
     */
    fun getItem(position: Int): TestDriveModel.Data = items[position]

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TestDriveViewHolder =
        TestDriveViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_test_drive, parent, false))

    override fun onBindViewHolder(holder: TestDriveViewHolder, position: Int) {
        val item = items[position]
        holder.carView.text = item.brand_name
        // A null or empty nickname falls back to dealer_name.
        holder.dealerView.text = item.dealer_nickname?.takeIf { it.isNotEmpty() } ?: item.dealer_name
        // Date and time share one line, joined by " | ".
        holder.scheduleView.text = "${item.date} | ${item.time}"
        holder.statusView.text = item.status
    }

    class TestDriveViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val carView: TextView = view.findViewById(R.id.td_car)
        val dealerView: TextView = view.findViewById(R.id.td_dealer)
        val scheduleView: TextView = view.findViewById(R.id.td_schedule)
        val statusView: TextView = view.findViewById(R.id.td_status)
    }
}
