/*
 * Lets the user pick a service type from a vertical list and returns the choice to the activity
 * that started it. onCreate sets up the shared list layout and the toolbar, then init wires the
 * adapter, observes serviceTypes and only then starts the fetch. Data moves from the view model
 * into ListItem rows and leaves as result extras.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.ContactViewModel
import unnamed.ListNameAdapter
import unnamed.ListNameAdapter.ListItem
import unnamed.R
import unnamed.SafeClickListener
import unnamed.UsbAccessoryActivity
import unnamed.setOnItemClickListener

class ListServiceTypeActivity : UsbAccessoryActivity() {

    /**
     * Obtained through Koin's viewModel delegate, which creates it lazily on first use inside
     * init.
     */
    private val serviceViewModel: ContactViewModel by viewModel()
    lateinit var listAdapter: ListNameAdapter

    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.weblink_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setIcon(R.drawable.ic_public_24px)
        // Tapping anywhere on the toolbar acts as back, so the activity closes without calling
        // setResult and the caller gets no chosen service.
        toolbar.setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                onBackPressed()
            }
        })
    }

    private fun init() {
        listAdapter = ListNameAdapter()
        val rvListName = findViewById<RecyclerView>(R.id.recycleView)
        rvListName.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvListName.adapter = listAdapter
        // The position indexes the adapter's current items, so the id and name returned always
        // belong to the tapped row. The caller reads them under the keys service_id and
        // service_name with RESULT_OK.
        rvListName.setOnItemClickListener { _, position, _ ->
            with(Intent()) {
                putExtra("service_id", listAdapter.getItem(position).id)
                putExtra("service_name", listAdapter.getItem(position).name)

                setResult(Activity.RESULT_OK, this)
                finish()
            }
        }
        serviceViewModel.serviceTypes.observe(this, Observer {
            // Each emission rebuilds the full row list. For example, three service types become
            // three ListItem rows, which are passed to setItems in one call.
            val data = ArrayList<ListItem>()
            it.forEach {
                ListItem().apply {
                    id = it.id
                    name = it.name

                    data += this
                }
            }

            listAdapter.setItems(data)
        })

        // The fetch starts after the observer is registered, so its result reaches the adapter. It
        // runs in the coroutine scope that this activity provides.
        launch {
            serviceViewModel.getServiceType()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_list)
        setupToolbar()

        init()
    }
}
