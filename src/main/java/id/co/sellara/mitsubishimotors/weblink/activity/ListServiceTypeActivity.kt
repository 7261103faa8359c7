/*
 * Shows every service type as a pickable list and returns the chosen one to the caller. onCreate
 * sets the layout and configures the toolbar, then calls init. init creates the adapter, installs
 * the row click, subscribes to serviceTypes and then launches getServiceType. fillServiceTypes
 * maps each emission one-to-one into rows, and a tap sends "service_id" and "service_name" back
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

class ListServiceTypeActivity : OffscreenDialogActivity() {
    lateinit var listAdapter: WebLinkListNameAdapter
    val viewModel: BookingSummary by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weblink_list)
        setupToolbar()
        init()
    }

    fun fillServiceTypes(
        activity: ListServiceTypeActivity,
        list: List<ServiceBookingServiceModel.Data>,
    ) {
        // Rows keep the list's order and include every entry, even those with duplicate ids, and
        // an empty list passes no rows to the adapter.
        val viewList: MutableList<ListItem> = mutableListOf()
        for (a in list) {
            val item = ListItem()
            item.listId = a.id
            item.listName = a.name

            viewList.add(item)
        }

        activity.listAdapter.setItems(viewList)
    }


    @SuppressLint("ClickableViewAccessibility")
    fun init() {
        // This must be set before observing, since fillServiceTypes dereferences this lateinit
        // field.
        listAdapter = WebLinkListNameAdapter()
        recycleView.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recycleView.adapter = listAdapter

        recycleView.setOnItemClickListener { recyclerView, position, view ->
            val intent = Intent()
            intent.putExtra("service_id", listAdapter.getItem(position).listId)
            intent.putExtra("service_name", listAdapter.getItem(position).listName)
            // setResult comes before finish so the caller sees the selected id and name.
            setResult(RESULT_OK, intent)
            finish()
        }

        val activity = this

        viewModel.serviceTypes.observe(this) { list ->
            fillServiceTypes(activity, list)
        }

        // The request starts only after the observer is registered, so its emission is delivered
        // to fillServiceTypes.
        launch {
            viewModel.getServiceType()
        }
    }


    fun setupToolbar() {
        setSupportActionBar(weblink_toolbar as Toolbar)
        supportActionBar?.setIcon(R.drawable.ic_back)
        // Tapping anywhere on the toolbar goes back, closing the picker without setting a result.
        weblink_toolbar.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }
        })
    }

}
