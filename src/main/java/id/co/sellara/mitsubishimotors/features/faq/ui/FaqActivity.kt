/*
 * Shows a searchable FAQ list from FaqViewModel and opens a detail screen for a tapped entry.
 * onCreate sets up the loading observer, list and search box, then starts getFaq and attaches the
 * error observers. Loaded lists and search text both act on one FaqAdapter, and each load, failure
 * and search is logged.
 */
package id.co.sellara.mitsubishimotors.features.faq.ui

import android.os.Bundle
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import kotlinx.coroutines.launch
import unnamed.*
import kotlinx.coroutines.rx2.collect
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale
import java.util.concurrent.TimeUnit

class FaqActivity : BaseActivity() {


	private val viewModel: FaqViewModel by viewModel()

	/**
	 * Errors are shown to the user; only a true failure event is logged, as an unsuccessful "Info
	 * FAQ" event.
	 */
	private fun observeFaqDetail() {
		viewModel.errorEventData.observe(this) {
			showError(it)
		}
		viewModel.failureEventData.observe(this) {
			if (it) {
				logMoengageEvent(
					"Info FAQ",
					false
				)
			}
		}
	}

	/**
	 * Both views start hidden until a loading state arrives; true shows only the spinner, false
	 * only the list.
	 */
	private fun setLoading() {
		val recyclerView: RecyclerView = findViewById(R.id.recycler_view_items_faq)
		recyclerView.hide()
		val progressBar: ProgressBar = findViewById(R.id.progress_bar)
		progressBar.hide()
		viewModel.loadingStateData.observe(this) {
			if (it) {
				progressBar.show()
				findViewById<RecyclerView>(R.id.recycler_view_items_faq).hide()
			} else {
				progressBar.hide()
				findViewById<RecyclerView>(R.id.recycler_view_items_faq).show()
			}
		}
	}


	private fun setupRecyclerView() {

		val itemsAdapter = FaqAdapter(this, mutableListOf())
		val searchText: EditText = findViewById(R.id.edit_text_search)
		// Debounce plus distinctUntilChanged means quickly typing "abc" logs and filters once,
		// with "abc".
		launch {
			searchText.onTextChanged()
				.debounce(400L, TimeUnit.MILLISECONDS)
				.distinctUntilChanged()
				.collect {
					logMoengageEvent("Search Info FAQ", true, it)
					setTdLogEvent("t107068_mymitsubishiapp_searchinfofaq") {
						add("current_page" to "Search Info FAQ")
						add("user_id" to UserSession.instance.userId)
						add("keyword" to it)
					}
					val filterPattern = it.lowercase(Locale.getDefault())
					itemsAdapter.filter(filterPattern)
					val tvNotFound: TextView = findViewById(R.id.text_view_not_found_faq)
					// The not-found text follows the adapter's noResult after each filter.
					if (itemsAdapter.noResult)
						tvNotFound.show()
					else
						tvNotFound.hide()
				}
		}


		findViewById<RecyclerView>(R.id.recycler_view_items_faq).apply {
			layoutManager = LinearLayoutManager(context)
			adapter = itemsAdapter

			// Every emission logs a successful load, even a null one; only non-null lists replace
			// the adapter contents.
			viewModel.faqs.observe(this@FaqActivity) { items ->
				logMoengageEvent(
					"Info FAQ",
					true
				)
				items?.let {
					itemsAdapter.setItems(it)
				}
			}

			// The adapter's item at the tapped position is passed under FaqDetailActivity's data
			// key.
			setOnItemClickListener { _, position, _ ->
				IntentHelper.openActivity(
					this@FaqActivity,
					FaqDetailActivity::class.java,
					arrayOf(FaqDetailActivity.getDataKey() to itemsAdapter.getItem(position))
				)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_faq)
		setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

		trackPage("page_info")
		setLoading()
		setupRecyclerView()

		logPageView()

		launch {
			viewModel.getFaq()
		}
		observeFaqDetail()
	}

	override fun onSupportNavigateUp(): Boolean {
		onBackPressed()
		return true
	}

	private fun logPageView() {
		setTdLogEvent("t107064_mymitsubishiapp_infofaq") {
			add("current_page" to "FAQ")
			add("user_id" to UserSession.instance.userId)
		}
	}

	private fun logMoengageEvent(
		eventName: String,
		isSuccess: Boolean,
		keyword: String? = null
	) {
		setMoengageLogEvent(eventName) {
			add("current_page" to "FAQ")
			add("success_status" to isSuccess)
			// Load and failure events pass no keyword, so they carry only page and success status.
			keyword?.let { add("keyword" to it) }
		}
	}

}
