/*
 * Shows a vehicle's infographic items in a list and reloads them each time the screen resumes.
 * onCreate builds the adapter and toolbar and registers the infographic observer. onResume then
 * launches the fetch with the vehicle_id extra, so the observer is already attached when the first
 * result comes back. Only a successful result changes the list.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.detail

import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.Resource
import unnamed.VehicleInfographicAdapter
import unnamed.VehicleViewModel
import unnamed.fetchInfographic

class DetailInfographicActivity : BaseActivity() {

    private val viewModel: VehicleViewModel by viewModel()
    private lateinit var adapterInfographic: VehicleInfographicAdapter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detailInfographic)

        setupView()
        // The observer must be registered after setupView, since its success branch uses the
        // lateinit adapter.
        observeInfographics()
    }

    private fun setupView(){
        adapterInfographic = VehicleInfographicAdapter()
        findViewById<RecyclerView>(R.id.recyclerInfographic).run {
            layoutManager = LinearLayoutManager(context)
            adapter = adapterInfographic
        }
        findViewById<Toolbar>(R.id.toolbarInfographic).apply {
            setSupportActionBar(this)
            setNavigationOnClickListener { onBackPressed() }
        }
    }

    private fun loadData(){
        launch {
            // A missing vehicle_id extra is read as 0 and is still fetched.
            val vehicleId = intent.getIntExtra("vehicle_id", 0)
            viewModel.fetchInfographic(vehicleId)
        }
    }
    private fun observeInfographics(){
        viewModel.infographic.observe(this){
            // Loading and failure states leave the list unchanged, and a success with null data is
            // ignored as well.
            when(it){
                is Resource.ResourceLoading -> {

                }

                is Resource.ResourceSuccess -> {
                    it.data?.let { data -> adapterInfographic.setItems(data) }
                }

                is Resource.Failure -> {

                }
                else -> {}
            }
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }
}
