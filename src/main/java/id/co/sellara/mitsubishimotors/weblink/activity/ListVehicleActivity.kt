/*
 * Lists vehicles from the view model and returns the chosen one to the caller. onCreate sets the
 * layout and the toolbar, then calls init. init creates the adapter, installs the row click,
 * subscribes to vehicles and then launches getVehicle. fillVehicles turns each emission into rows
 * keyed by vehicle_id and labelled by brand_name, and a tap returns "vehicle_id" and "brand_name"
 * with RESULT_OK.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.getvehicle.model.VehicleModel
import kotlinx.android.synthetic.main.activity_weblink_list.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BookingSummary
import unnamed.WebLinkListNameAdapter
import unnamed.WebLinkListNameAdapter.ListItem
import unnamed.OffscreenDialogActivity
import unnamed.SafeClickListener
import unnamed.setOnItemClickListener

class ListVehicleActivity : OffscreenDialogActivity() {

    lateinit var listAdapter: WebLinkListNameAdapter
    val viewModel: BookingSummary by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weblink_list)
        setupToolbar()
        init()
    }


    /**
     * Each vehicle maps to one row, so two vehicles of the same brand show identical labels and
     * differ only by listId.
     */
    fun fillVehicles(activity: ListVehicleActivity, list: List<VehicleModel.Data>) {
        val viewList: MutableList<ListItem> = mutableListOf()
        for (a in list) {
            val item = ListItem()
            item.listId = a.vehicle_id
            item.listName = a.brand_name

            viewList.add(item)
        }

        activity.listAdapter.setItems(viewList)
    }


    @SuppressLint("ClickableViewAccessibility")
    fun init() {
        // This is created before the observer is attached because fillVehicles reads this lateinit
        // field.
        listAdapter = WebLinkListNameAdapter()
        recycleView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycleView.adapter = listAdapter

        recycleView.setOnItemClickListener { recyclerView, position, view ->
            val intent = Intent()
            intent.putExtra("vehicle_id", listAdapter.getItem(position).listId)
            intent.putExtra("brand_name", listAdapter.getItem(position).listName)
            setResult(RESULT_OK, intent)
            // The result is set before finish so the extras reach the caller.
            finish()
        }

        val activity = this

        // The emitted list can be null here, and orEmpty turns null into an empty list so
        // fillVehicles always receives a list.
        viewModel.vehicles.observe(this) { list ->
            fillVehicles(activity, list.orEmpty())
        }


        // The fetch is launched after observe so its result reaches fillVehicles.
        launch {

            viewModel.getVehicle()
        }
    }



    fun setupToolbar() {
        setSupportActionBar(weblink_toolbar as Toolbar)
        supportActionBar?.setIcon(R.drawable.ic_back)
        // The whole toolbar acts as back navigation, which leaves without a result.
        weblink_toolbar.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }
        })
    }

}
