/*
 * Lists the sub-items of one service type, chosen by the integer "serviceId" extra, and returns
 * the tapped item's id and name to the caller. init builds the RecyclerView with an empty adapter,
 * observes the view model's service types and starts getServiceType. onServicesLoaded filters each
 * emitted list down to the matching service and replaces the adapter's items with its subs. A tap
 * finishes the screen with RESULT_OK, carrying "period_id" and "period_name".
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ContactViewModel
import unnamed.ListNameAdapter
import unnamed.R
import unnamed.SafeClickListener
import unnamed.UsbAccessoryActivity
import unnamed.setOnItemClickListener

class ListPeriodAcitivity : UsbAccessoryActivity() {

    /**
     * Assigned in init before the RecyclerView or the observer can use it.
     */
    lateinit var listAdapter: ListNameAdapter
    val viewModel: ContactViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_list_period)
        setupToolbar()
        init()
    }

    fun setupToolbar() {
        // toolbar
        val toolbar = findViewById<Toolbar>(R.id.weblink_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setIcon(R.drawable.ic_back)
        toolbar.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })
    }

    fun init() {
        // Defaults to 0 when the extra is absent and raises no error; the list is then filled only
        // if some service has id 0.
        val serviceId = intent.getIntExtra("serviceId", 0)

        listAdapter = ListNameAdapter()

        // Initialize the RecyclerView
        val recycleView = findViewById<RecyclerView>(R.id.recycleView)
        recycleView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recycleView.adapter = listAdapter
        // pos indexes the adapter's current items, that is, the list set by the latest
        // onServicesLoaded.
        recycleView.setOnItemClickListener { _, pos, _ ->
            val intent = Intent()
            intent.putExtra("period_id", listAdapter.getItem(pos).id)
            intent.putExtra("period_name", listAdapter.getItem(pos).name)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }

        // Set up observer for live data
        viewModel.serviceTypes.observe(this) { data ->
            onServicesLoaded(serviceId, data)
        }

        // Load the service types; the result arrives through the observer above
        launch {
            viewModel.getServiceType()
        }
    }

    /**
     * Every emission replaces the adapter's contents, and if no service matches serviceId the
     * adapter gets an empty list.
     */
    private fun onServicesLoaded(serviceId: Int, data: List<ServiceBookingServiceModel.Data>) {
        // Iterate through the data models
        val newItems = mutableListOf<ListNameAdapter.ListItem>()

        for (a in data) {
            Log.d("servicebooking", "a.id " + a.id + " == serviceId " + serviceId)
            // The loop does not stop at the first match, so if several services share the id, all
            // their subs are appended in order.
            if (a.id == serviceId) {
                for (b in a.subs) {
                    // Map each sub-service to a list item
                    val listItem = ListNameAdapter.ListItem()
                    listItem.id = b.id
                    listItem.name = b.name
                    // Add the item to the list
                    newItems.add(listItem)
                }
            }
        }

        // Update the adapter with new items
        listAdapter.setItems(newItems)
    }
}
