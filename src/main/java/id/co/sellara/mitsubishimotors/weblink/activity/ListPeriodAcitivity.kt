/*
 * Lets the user pick one sub-service of the service whose id arrives in the "serviceId" intent
 * extra, and returns the choice to the caller. onCreate sets the layout, configures the toolbar,
 * then calls init. init builds the adapter, wires the row click, subscribes to the view model's
 * serviceTypes and only then starts the fetch. fillPeriods filters each emission into adapter
 * rows, and a tapped row goes back as "period_id" and "period_name" with RESULT_OK.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.servicebooking.model.ServiceBookingServiceModel
import kotlinx.android.synthetic.main.activity_weblink_list.*
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BookingSummary
import unnamed.WebLinkListNameAdapter
import unnamed.WebLinkListNameAdapter.ListItem
import unnamed.OffscreenDialogActivity
import unnamed.SafeClickListener
import unnamed.setOnItemClickListener

class ListPeriodAcitivity : OffscreenDialogActivity() {
    lateinit var listAdapter: WebLinkListNameAdapter
    val viewModel: BookingSummary by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weblink_list)
        setupToolbar()
        init()
    }

    // Lists the sub-services of the service with the given id.
    fun fillPeriods(
        serviceId: Int,
        activity: ListPeriodAcitivity,
        list: List<ServiceBookingServiceModel.Data>,
    ) {
        // For example, with entries of id 1 and id 2, serviceId 2, and subs (5,"A") and (6,"B")
        // under entry 2, the rows become 5/A and 6/B. If no id matches, the adapter gets an empty
        // list, and if several entries share the id, all their subs are appended.
        val viewList: MutableList<ListItem> = mutableListOf()
        for (a in list) {

            Log.d("servicebooking", "a.id ${a.id} == serviceId $serviceId")
            if (a.id == serviceId) {
                for (b in a.subs) {
                    val item = ListItem()
                    item.listId = b.id
                    item.listName = b.name

                    viewList.add(item)
                }
            }
        }

        activity.listAdapter.setItems(viewList)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun init() {
        // A missing extra yields 0, so then only an entry with id 0 can match.
        val serviceId = intent.getIntExtra("serviceId", 0)

        // This is assigned before the observer is registered, because fillPeriods reads this
        // lateinit field.
        listAdapter = WebLinkListNameAdapter()
        recycleView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycleView.adapter = listAdapter
        recycleView.setOnItemClickListener { recyclerView, position, view ->
            val intent = Intent()
            intent.putExtra("period_id", listAdapter.getItem(position).listId)
            intent.putExtra("period_name", listAdapter.getItem(position).listName)
            // The result is set before finish so the caller receives the selected id and name.
            setResult(RESULT_OK, intent)
            finish()
        }

        val activity = this

        viewModel.serviceTypes.observe(this) { list ->
            fillPeriods(serviceId, activity, list)
        }

        // The fetch starts after observe is attached, so its result reaches fillPeriods.
        launch {
            viewModel.getServiceType()
        }
    }

    fun setupToolbar() {
        setSupportActionBar(weblink_toolbar as Toolbar)
        supportActionBar?.setIcon(R.drawable.ic_back)
        // The whole toolbar acts as the back control, and leaving this way sets no result.
        weblink_toolbar.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }
        })
    }

}
