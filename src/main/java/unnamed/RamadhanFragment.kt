/*
 * Shows a page with a time-of-day greeting, the user's name, a grid of prayer times for a chosen
 * day and two article banners that open web pages. onViewCreated builds the views, then starts the
 * location-permission flow, and only that flow's onFinish callback calls jadwalSholatSetup.
 * jadwalSholatSetup shows a spinner, clears the grid and asks the view model for times at the last
 * known location and again at one fresh fix. The view model's LiveData fills the adapter and hides
 * the spinner. Picking a date reruns the whole permission flow with that date as a "yyyy-MM-dd"
 * string.
 */
package unnamed

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import io.nlopez.smartlocation.SmartLocation
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.text.DecimalFormat
import java.util.Calendar
import java.util.Calendar.HOUR_OF_DAY

class RamadhanFragment : BaseViewModelFragment<RamadhanViewModel>() {

  override val viewModel: RamadhanViewModel by viewModel()

  /**
   * Assigned in setupViews, which runs before any location callback can reach jadwalSholatSetup,
   * where this adapter is used.
   */
  private lateinit var adapterJadwal: JadwalSholatAdapter

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
    inflater.inflate(R.layout.fragment_ramadhan, container, false)

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    trackPageView()

    // setupViews must come first because requestLocationForToday can end in jadwalSholatSetup,
    // which reads adapterJadwal.
    setupViews()
    requestLocationForToday()
    setupArticles()

    // Posted to the view's queue, so the event is sent after onViewCreated has returned.
    view.post {
      openRamadhanPage()
    }
  }

  private fun trackPageView() {
    logEvent("ramadhan_page", null)
  }

  private fun setupArticles() {
    val displayWidth = resources.displayMetrics.widthPixels
    // The height is 75% of the screen width with integer division, so 1080 px wide gives 810 px
    // tall.
    val newHeight = displayWidth * 75 / 100

    requireView().findViewById<ImageView>(R.id.img_article_1)
      .apply {
        // The mutated params are assigned back so the view gets a layout request with the new
        // size.
        layoutParams = this.layoutParams.apply {
          width = displayWidth
          height = newHeight
        }

        loadImageWithOptions("https://assets.carmaker.example/promos/1557972266.jpeg")
      }
    requireView().findViewById<ImageView>(R.id.img_article_2)
      .apply {
        layoutParams = this.layoutParams.apply {
          width = displayWidth
          height = newHeight
        }

        loadImageWithOptions("https://assets.carmaker.example/promos/1557972692.jpeg")
      }
    // Opens the campaign page in WebViewActivity, with the URL under WebFragment's key, then logs
    // a click event.
    requireView().findViewById<Button>(R.id.btn_article_1).setOnClickListener(object : ClickThrottleListener() {
      override fun onThrottledClick(v: View) {
        val bundle = bundleOf(
          WebFragment.getUrlKey() to "https://webapp.carmaker.example/thematic-pages/mudik-nyaman-dengan-lebaran-care-campaign/"
        )

        startActivity(Intent(requireActivity(), WebViewActivity::class.java).apply {
          putExtras(bundle)
        })

        logEvent("ramadhan_lebaran_care", null)
      }
    })
    requireView().findViewById<Button>(R.id.btn_article_2).setOnClickListener(object : ClickThrottleListener() {
      override fun onThrottledClick(v: View) {
        val bundle = bundleOf(
          WebFragment.getUrlKey() to "https://webapp.carmaker.example/thematic-pages/daftar-posko-mudik-dan-bengkel-siaga-lebaran/"
        )

        startActivity(Intent(requireActivity(), WebViewActivity::class.java).apply {
          putExtras(bundle)
        })

        logEvent("ramadhan_posko_mudik", null)
      }
    })
  }

  private fun setupViews() {
    adapterJadwal = JadwalSholatAdapter()
    requireView().findViewById<RecyclerView>(R.id.rv_jadwal)
      .apply {
        adapter = adapterJadwal
        // The grid shows three columns per row.
        layoutManager = GridLayoutManager(context, 3)
      }

    setGreeting()

    requireView().findViewById<TextView>(R.id.user_name).text = viewModel.getUserFullName()

    setupDatePicker()
  }

  private fun setupDatePicker() {
    // The "00" pattern pads each part to at least two digits, so month 5 becomes "05" and day 9
    // becomes "09".
    val formatter = DecimalFormat("00")
    // monthOfYear is zero-based, as in Calendar, so 1 is added before formatting.
    val datePicker = DatePickerDialog.newInstance { _, year, monthOfYear, dayOfMonth ->
      val dateString = "${formatter.format(year)}-${formatter.format(monthOfYear + 1)}-${formatter.format(dayOfMonth)}"

      Logger.log("date")
      // The chosen date is not loaded directly; it is loaded only if the permission flow reaches
      // onFinish.
      requestLocationForToday(dateString)
    }
    requireView().findViewById<TextView>(R.id.currentDate).setOnClickListener(object : ClickThrottleListener() {
      override fun onThrottledClick(v: View) {
        // If no fragment manager is attached, the click does nothing.
        datePicker.show(fragmentManager ?: return, "date")
      }
    })
  }

  /**
   * A null dateString means today; it is passed unchanged to jadwalSholatSetup.
   */
  private fun requestLocationForToday(dateString: String? = null) {
    activity?.let {
      askPermissions(
        it,
        arrayOf(
          ACCESS_FINE_LOCATION,
          ACCESS_COARSE_LOCATION)) {

        // Cancelling only sends a tracking event with three attributes; no schedule is loaded.
        onCancel {
          setMoengageLogEvent("Pop Up Tracking") {
            add("current_page" to "RAMADHAN_CORNER")
            add("user_access" to "GET_CURRENT_LOCATION")
            add("show_reason" to "CONFIRM_PERMISSION_USE_LOCATION_CALL")
          }
        }
        // This is the only path in this class that loads the prayer schedule.
        onFinish {
          jadwalSholatSetup(dateString)
        }
        // retry.proceed() asks for the permissions again.
        onRequest { retry ->
          requireActivity().buildAlertDialog {
            setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location agar bisa digunakan")
            setNegativeButton(android.R.string.yes) { _ ->
              retry.proceed()
            }
            setPositiveButton(android.R.string.no) { dialog ->
              dialog.dismiss()
            }
          }.show()
        }
        onGranted {
          requireActivity().buildAlertDialog {
            setMessage("Untuk dapat menggunakan fitur ini membutuhkan permission Location agar bisa digunakan")
            setNegativeButton(android.R.string.ok) {
              it.dismiss()
              activity?.onBackPressed()
            }
          }.show()
        }
        // On denial the user sees a message, and the grid keeps whatever it showed before.
        onDenied {
          showMessage("Aplikasi membutuhkan lokasi Anda untuk menentukan jadwal Sholat Anda")
        }
      }
    }
  }

  @SuppressLint("SetTextI18n")
  private fun setGreeting() {
    val current = Calendar.getInstance()
    val currentHour = current.get(HOUR_OF_DAY)
    // Hours 0–10 give the morning greeting, 11–15 midday, 16–18 afternoon and 19–23 evening, so
    // hour 15 is midday and hour 16 is afternoon.
    when (currentHour) {
      in 0..10 -> {
        requireView().findViewById<TextView>(R.id.greeting).text = "Selamat pagi,"
      }
      in 11..15 -> {
        requireView().findViewById<TextView>(R.id.greeting).text = "Selamat siang,"
      }
      in 16..18 -> {
        requireView().findViewById<TextView>(R.id.greeting).text = "Selamat sore,"
      }
      else -> {
        requireView().findViewById<TextView>(R.id.greeting).text = "Selamat malam,"
      }
    }
  }

  private fun jadwalSholatSetup(dateId: String?) {
    requireView().findViewById<ProgressBar>(R.id.location_loading)
      .show()

    // Old rows are cleared so a previous day's times are not shown while the new ones load.
    adapterJadwal.clearItems()
    // This is bound to viewLifecycleOwner, so updates stop when the view is destroyed. It is added
    // once per view, so a later date keeps the spinner until that date's list is delivered.
    if (!viewModel.jadwalSholatLiveData.hasObservers())
      viewModel.jadwalSholatLiveData.observe(viewLifecycleOwner) {
        adapterJadwal.setItems(it)
        requireView().findViewById<ProgressBar>(R.id.location_loading).hide()
      }

    // If dateId is null, today is formatted with the same pattern the date picker produces.
    val date = dateId ?: DateUtils.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd")
    // If parsing fails, the label is set to null and shows nothing.
    requireView().findViewById<TextView>(R.id.currentDate).text =
      DateUtils.parseCalendar(date, "yyyy-MM-dd")
        ?.let { DateUtils.formatCalendar(it, "EEEE, dd MMM yyyy") }

    // Fetch with the last known location first, then again once a fresh fix arrives.
    launch {
      // When there is no last known location, only the fresh fix below triggers a fetch.
      val lastLocation = SmartLocation.with(context).location().getLastLocation()
      lastLocation?.let { location ->
        viewModel.getJadwalSholat(date, location.latitude, location.longitude)
      }

      delay(100L)
    }

    // Both this fix and the last location can call getJadwalSholat for the same date, so the grid
    // may be filled twice.
    SmartLocation.with(context)
      .location()
      .oneFix()
      .start { location ->
        launch {
          viewModel.getJadwalSholat(date, location.latitude, location.longitude)
        }
      }
  }

  /**
   * Sends the page-open event with a success flag.
   */
  private fun openRamadhanPage() {
    setMoengageLogEvent("Ramadhan") {
      add("current_page" to "Ramadhan")
      add("success_status" to true)
    }
  }

  companion object {
    /**
     * The tag is the fully qualified class name.
     */
    private val TAG: String = RamadhanFragment::class.java.name

    fun getFragmentTag(): String = TAG

    fun newInstance(): BaseFragment = RamadhanFragment()
  }
}
