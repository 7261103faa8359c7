/*
 * Lets the user pick a car model and, optionally, a year from two spinners, then loads matching
 * owner manuals through the view model and shows them in a list that can open a manual online or
 * email it. Filter entries arrive through filteredListLive and are cached in filterData, which the
 * model spinner's listener reads to rebuild the year spinner. selectedModel and selectedYear are
 * shared by the spinner listeners, the search button and the analytics events. onCreate must run
 * setupAdapters before the observers and listeners, because both use the lateinit adapters. A
 * bounce event is logged on pause only while a 5-second timer has not yet cleared bounceEnabled.
 */
package id.co.sellara.mitsubishimotors.features.user_manual.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.user_manual.model.UserManualModel
import id.co.sellara.mitsubishimotors.features.user_manual.model.UserManualModelFilter

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import unnamed.BaseActivity
import unnamed.ResultEvent
import unnamed.SafeClickListener
import unnamed.UserManualAdapter
import unnamed.UserManualViewModel
import unnamed.UserSession
import unnamed.onSpinnerItemSelected

class UserManualSearchByYearNModelActivity : BaseActivity() {

    private val viewModel by viewModel<UserManualViewModel>()

    private lateinit var adapterCar: ArrayAdapter<String>
    private lateinit var adapterYear: ArrayAdapter<String>
    private lateinit var adapterOwnerManual: UserManualAdapter

    /**
     * Cached filter entries, each holding a model and its list of years; replaced whole on every
     * emission of filteredListLive.
     */
    private val filterData = mutableListOf<UserManualModelFilter.Data>()
    /**
     * Null means no model is chosen; the search button checks the spinner position instead of this
     * field.
     */
    private var selectedModel: String? = null
    /**
     * Null stands for "Semua Tahun" (all years) and is passed as such to the search call.
     */
    private var selectedYear: Int? = null

    private var bounceEnabled: Boolean = true
    /**
     * Once 5000 ms have passed the flag turns off, so onPause logs a bounce only if the user
     * leaves within the first 5 seconds.
     */
    private fun bounceTrack() {
        launch {
            delay(5000)
            bounceEnabled = false // track bounces when an user left app in less than 5 seconds
        }
    }

    private fun observeViewModel() {
        launch {
            viewModel.getFilterData()
        }

        viewModel.filteredListLive.observe(this, ::onFilterDataLoaded)
        viewModel.manualListLive.observe(this, ::onOwnerManualLoaded)
        viewModel.errorEvent.observe(this, ::onUiMessage)
        viewModel.loadingLive.observe(this, ::onLoadingChanged)
        viewModel.emailResultLive.observe(this, ::onDownloadUrl)
    }

    /**
     * A null list leaves the cache empty. The placeholder at position 0 is why both spinner
     * listeners treat position 0 as no selection.
     */
    private fun onFilterDataLoaded(filteredList: List<UserManualModelFilter.Data>?) {
        filterData.clear()
        filterData.addAll(filteredList.orEmpty())

        val carList = filterData.map { it.model }

        adapterCar.clear()
        adapterCar.add("Pilih Kendaraan*")
        adapterCar.addAll(carList)
        adapterCar.notifyDataSetChanged()
    }

    /**
     * Null entries are dropped before the list is submitted, and a search event is logged on every
     * emission with the current model and year.
     */
    private fun onOwnerManualLoaded(productDetailList: List<UserManualModel.Data?>?) {
        adapterOwnerManual.submitList(productDetailList?.filterNotNull())

        setMoengageLogEvent("Owner Manual Search") { add("current_page" to "Owner Manual Search"); add("success_status" to true)
            add("car_model" to selectedModel); add("year" to selectedYear) }
    }

    private fun onUiMessage(qf: ResultEvent) {
        showError(qf)
    }

    /**
     * A null value is treated as not loading.
     */
    private fun onLoadingChanged(isLoading: Boolean?) {
        val loading = findViewById<ProgressBar>(R.id.pb_loading_owner_manual)
        loading.visibility = if (isLoading == true) View.VISIBLE else View.GONE
    }

    private fun onDownloadUrl(url: String?) {
        setMoengageLogEvent("Owner Manual Download") { add("Owner Manual Download" to "Owner Manual Download"); add("success_status" to true)
            add("car_model" to selectedModel); add("year_car" to selectedYear.toString())}
        showMessage(url)
    }

    private fun onNavigateBack(view: View) {
        finish()
    }

    private fun setupListeners() {
        // Choosing a model enables the year spinner and rebuilds it as "Semua Tahun" followed by
        // the years of every entry with that model, resets the year and clears the results. For
        // example, years [2019, 2020] give ["Semua Tahun", "2019", "2020"]. If several entries
        // share the model, their years are concatenated.
        findViewById<Spinner>(R.id.spinnerSelectModel).onSpinnerItemSelected { pos, _ ->
            if (pos != 0) {
                selectedModel = adapterCar.getItem(pos)

                findViewById<Spinner>(R.id.spinnerSelectYear).isEnabled = true

                adapterYear.clear()
                adapterYear.add("Semua Tahun")
                adapterYear.addAll(filterData.filter { it.model == selectedModel }
                    .flatMap { model -> model.year }.map { it.toString() })
                findViewById<Spinner>(R.id.spinnerSelectYear).setSelection(0)
                selectedYear = null

                adapterOwnerManual.submitList(null)
            } else {
                // Going back to the placeholder disables the year spinner but leaves selectedYear
                // and the shown results as they are.
                selectedModel = null

                findViewById<Spinner>(R.id.spinnerSelectYear).isEnabled = false
            }
        }

        findViewById<Spinner>(R.id.spinnerSelectYear).onSpinnerItemSelected { pos, _ ->

            selectedYear = if (pos != 0) adapterYear.getItem(pos)?.toInt() else null
        }

        findViewById<RelativeLayout>(R.id.btn_cari).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(view: View) {
                if (findViewById<Spinner>(R.id.spinnerSelectModel).selectedItemPosition != 0) {
                    launch {
                        viewModel.getOwnerManualByYearAndModelV2(selectedYear,selectedModel)
                    }
                } else {
                    Toast.makeText(
                        this@UserManualSearchByYearNModelActivity,
                        "Silahkan pilih model terlebih dahulu", Toast.LENGTH_SHORT
                    ).show()
                }
            }
        })

        // The manual's file URL, model and year are passed to the viewer as extras.
        adapterOwnerManual.setOnlineListener {
            val i =
                Intent(this, ViewOwnerManualOnlineActivity::class.java)
            i.putExtra("owner_manual_URL", it.file_url)
            i.putExtra("owner_manual_NAME", it.model)
            i.putExtra("owner_manual_YEAR", it.year)
            startActivity(i)
        }

        // If the session has no token, nothing is sent and no message is shown.
        adapterOwnerManual.setDownloadListener {
            launch {
                val token = UserSession.instance.getSessionToken()
                if (token != null) {
                    viewModel.sendToEmail(it.id.toString(), token)
                }
            }
        }

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener(::onNavigateBack)
    }

    private fun setupAdapters() {
        adapterCar = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1
        )
        findViewById<Spinner>(R.id.spinnerSelectModel).adapter = adapterCar

        adapterYear = ArrayAdapter(
            this,
            android.R.layout.simple_spinner_dropdown_item,
            android.R.id.text1
        )
        findViewById<Spinner>(R.id.spinnerSelectYear).adapter = adapterYear

        adapterOwnerManual = UserManualAdapter()
        findViewById<RecyclerView>(R.id.rvOwnerManual).apply {
            layoutManager = LinearLayoutManager(this@UserManualSearchByYearNModelActivity)
            adapter = adapterOwnerManual
        }

        // The year spinner starts disabled and is enabled only after a model is chosen.
        findViewById<Spinner>(R.id.spinnerSelectYear).isEnabled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setupAdapters, because every findViewById call below
        // depends on it.
        setContentView(R.layout.activityUserManualSearchByYearNModel)
        setupAdapters()
        observeViewModel()
        setupListeners()
        bounceTrack()
    }

    override fun onPause() {
        super.onPause()
        // This runs only while the timer from bounceTrack has not yet cleared the flag.
        if (bounceEnabled) {
            setMoengageLogEvent("Owner Manual Search - Bounced") { add("current_page" to "Owner Manual Search"); }
        }
    }
}
