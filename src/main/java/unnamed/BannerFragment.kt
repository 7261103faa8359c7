/*
 * Shows one banner as a rounded card holding a center-cropped image and decides what a tap on it
 * does from the banner's action. The banner goes in through newInstance's argument bundle, is read
 * back in onCreate, and is then used by the click listener built in onCreateView. A "webview"
 * action opens the link in one of two web activities. A "webview_ramadan2022" action first needs
 * GPS on (checkGpsEnabled), then takes one location fix and opens the link with coordinates and
 * the date appended. Every other action hands the banner to a view model shared with the host
 * activity.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV3
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import org.jetbrains.anko.alert
import org.jetbrains.anko.cardview.v7.cardView
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.noButton
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.yesButton
import io.nlopez.smartlocation.SmartLocation
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class BannerFragment : BaseFragment() {
    /**
     * Cache of views keyed by id; clearViews empties it when the view hierarchy is destroyed.
     */
    private val views = mutableMapOf<Int, View>()
    /**
     * Null until onCreate reads it from the arguments; if the arguments lack it, every tap reaches
     * the fallback branch, which then does nothing.
     */
    private var bannerData: BannerModel.Data? = null
    /**
     * Resolved through Koin's sharedViewModel, so the instance is scoped to the host activity and
     * is the same one other fragments of that activity receive.
     */
    private val viewModel: HomeScreenViewModel by sharedViewModel()
    /**
     * Filled as strings from the location fix just before the link is built; both stay empty until
     * a fix arrives.
     */
    private var latitude = ""
    private var longitude = ""

    companion object {
        /**
         * The banner is stored under "data", the same key onCreate reads back with getParcelable,
         * so the model has to be Parcelable.
         */
        fun newInstance(data: BannerModel.Data): BannerFragment {
            return BannerFragment().apply {
                arguments = bundleOf(
                    "data" to data
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Argument bundles are kept when the fragment is re-created, so after a configuration
        // change the banner is restored from here as well.
        bannerData = arguments?.getParcelable("data")
    }

    /**
     * Builds the layout in code with Anko's UI DSL instead of inflating XML.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = UI {
        cardView {
            layoutParams = FrameLayout.LayoutParams(matchParent, matchParent)
            // Corner radius and elevation are plain pixel values, not dp, so they look smaller on
            // denser screens.
            radius = 10f
            // Remove border overlap on API lower 21
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                preventCornerOverlap = false
            }
            ViewCompat.setElevation(this, 3f)


            imageView {
                scaleType = ImageView.ScaleType.CENTER_CROP
                // The placeholder is set before the photo is requested, so it is what shows until
                // loadImageWithOptions replaces it.
                setImageResource(R.drawable.placeholder)
                loadImageWithOptions(bannerData?.photo)
                Logger.log("action cek = $bannerData")

                val currentDate = Calendar.getInstance().time
                // The date is taken once, when the view is built, as four-digit year, month and
                // day joined by hyphens in the device locale; the ramadan branch appends it as the
                // date parameter.
                val modelData = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(currentDate)
                Logger.log("action cek = $modelData")

                setOnClickListener(object : ClickThrottleListener(){
                    override fun onThrottledClick(v: View?) {
                        // A missing banner or a null action falls through to the else branch.
                        when (bannerData?.action){
                            "webview" ->{
                                Logger.log("cek webview click = ${bannerData?.webview_link}")
                                // A link containing webview_no_scroll_version opens
                                // WebViewActivityV3; any other link opens WebViewActivity, both
                                // with an empty toolbar title.
                                if (bannerData?.webview_link?.contains("webview_no_scroll_version") == true){
                                    Logger.log("cek webview click quest ")

                                    bannerData?.webview_link?.let{
                                        recordDeepLink(it)
                                        val bundle = bundleOf(
                                            WebFragment.toolbarTitleKey to "",
                                            WebFragment.linkKey to it
                                        )
                                        // this@UI is the Anko context, so intentFor builds an
                                        // explicit intent for the activity class.
                                        val intent = this@UI.intentFor<WebViewActivityV3>()
                                        intent.putExtras(bundle)
                                        startActivity(intent)
                                    }
                                }else{
                                    Logger.log("cek webview click not quest ")
                                    bannerData?.webview_link?.let{
                                        recordDeepLink(it)
                                        val bundle = bundleOf(
                                            WebFragment.toolbarTitleKey to "",
                                            WebFragment.linkKey to it
                                        )
                                        val intent = this@UI.intentFor<WebViewActivity>()
                                        intent.putExtras(bundle)
                                        startActivity(intent)
                                    }
                                }
                            }
                            "webview_ramadan2022" -> {
                                bannerData?.webview_link?.let{link ->
                                    recordDeepLink(link)
                                    // When GPS is off this block never runs: the user gets a
                                    // dialog and has to tap the banner again after turning GPS on.
                                    checkGpsEnabled {
                                        // Takes a single location fix before opening the link
                                        SmartLocation.with(requireContext())
                                            .location()
                                            .oneFix()
                                            .start { loc ->
                                                if (!isAdded) return@start
                                                // The fix arrives asynchronously; the isAdded guard
                                                // above stops startActivity from being called on a
                                                // detached fragment, where it would throw.
                                                latitude = loc.latitude.toString()
                                                longitude = loc.longitude.toString()
                                                // Parameters are joined with &, so the link must
                                                // already have a query string; for example ...?id=1
                                                // becomes
                                                // ...?id=1&latitude=1.5&longitude=2.5&date=<date>.
                                                val dateUrl = "$link&latitude=$latitude&longitude=$longitude&date=${modelData}"

                                                bundleOf (
                                                    WebFragment.toolbarTitleKey to "",
                                                    WebFragment.linkKey to dateUrl
                                                ).let{
                                                    Logger.log(message = "cek link = $dateUrl")
                                                    val intent = this@UI.intentFor<WebViewActivity>()
                                                    intent.putExtras(it)
                                                    startActivity(intent)
                                                }
                                            }
                                    }
                                }
                            }
                            else ->{

                                // Any other action hands the banner to the shared view model; what
                                // follows depends on whoever observes it.
                                bannerData?.let { viewModel.setPromoBanner(it) }
                            }
                        }
                    }
                })

            }.lparams(matchParent, matchParent)
        }
    }.view

    /**
     * Checks only the GPS provider, so network location being on does not count; when GPS is on,
     * complete runs right away on the calling thread.
     */
    private fun checkGpsEnabled(complete: (() -> Unit)? = null) {
        val locationManager =
            requireContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) { // check GPS enabled;
            // Ask the user to turn on location services
            requireActivity().alert {
                message =
                    "GPS Anda belum terdeteksi, silahkan mencoba mematikan dan menyalakan lagi location services/GPS anda"
                yesButton {
                    // Opens the system location settings; nothing is retried when the user comes
                    // back.
                    startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                }
                noButton { it.dismiss() }
            }.show()
        } else {
            // GPS is enabled
            complete?.invoke()
        }
    }

    override fun clearViews(){
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Empties the view cache so the fragment keeps no views once the hierarchy is gone.
        clearViews()
    }
}
