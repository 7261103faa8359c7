/*
 * Hosts a full-screen camera QR scanner that hands each decoded text either back to the calling
 * activity or to a shared view model that resolves it. The barcode callback, the LiveData
 * observers and the progress dialog are wired up when the view and activity are created. A decode
 * pauses the camera, and only one result is delivered per registration. The view model's
 * scanResult then drives handleScanResult, which opens a deep link or a web view and finishes the
 * host activity. Camera permission is requested again on every resume, and the scanner only
 * resumes once permission is granted.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.zxing.ResultPoint
import com.journeyapps.barcodescanner.BarcodeCallback
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV3
import id.co.sellara.mitsubishimotors.features.qrcode.model.QrCodeModel
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dip
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressDialog
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.support.v4.intentFor
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ScanFragment : BaseViewModelFragment2<QrCodeViewModel>() {

    companion object {

        private val className: String = ScanFragment::class.java.name

        private val qrCodeKey: String = "${className}qrcode"

        /**
         * Only the presence of this key in the fragment arguments matters, not its value: if it is
         * present, the scanned text is returned to the caller instead of being sent to the view
         * model.
         */
        val reqResultKey: String = "${className}reqResult"

        val tag: String get() = className

        /** The key under which a caller asks for the raw scanned text back (see [reqResultKey]). */
        fun getHomePageKey(): String = reqResultKey

        /**
         * Pass a bundle containing reqResultKey to get the raw text back; a null or empty bundle
         * selects the normal resolve-and-navigate path.
         */
        fun newInstance(bundle: Bundle? = null): Fragment =
            ScanFragment().apply {
                arguments = bundle
            }
    }

    /**
     * Opens the login deep link as a new screen and then closes the host activity, so the scanner
     * is not left behind it.
     */
    override fun onLoginRequired() {
        openUrl("sellara://login", true)
        activity?.finish()
    }

    /**
     * Scoped to the host activity rather than this fragment, so other fragments in the same
     * activity share the same scan state and loading flags.
     */
    override val viewModel: QrCodeViewModel by sharedViewModel()

    /**
     * Assigned inside onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException, which is why setUserVisibleHint checks isInitialized
     * first.
     */
    private lateinit var qrCode: DecoratedBarcodeView

    override fun onResumeScanner() {
        qrCode.resume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPause() {
        super.onPause()
        // Releases the camera while the fragment is not in the foreground; it is resumed again
        // through the permission flow in onResume.
        qrCode.pause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not just once, so the camera only restarts via the granted
        // callback after the permission state has been rechecked.
        requestCameraPermission()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setupProgressDialog()
    }

    /**
     * Built with the Anko DSL instead of XML, and qrCode is assigned as a side effect while the
     * layout is built.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = UI {
        constraintLayout {
            qrCode = decoratedBarcodeView {
                setStatusText("Arahkan kamera Smartphone Anda pada QR Code untuk mendapatkan informasi lebih lengkap")

                // dip converts to pixels for the current density, so the status text keeps the
                // same inset on every screen.
                statusView.setPadding(dip(60), 0, dip(60), dip(30))
                statusView.textSize = 14f
                statusView.gravity = Gravity.CENTER
                statusView.typeface = ResourcesCompat.getFont(context, R.font.status_font)
            }.lparams(matchParent, matchParent)
        }
    }.view

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The callback and observers need qrCode and viewLifecycleOwner, so they are set up here
        // rather than earlier.
        setupBarcodeCallback()
        observeScanResults()
        observeLoading()
        // Posting defers the screen event until after the first layout pass.
        view.post {
            trackScanScreen()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // The visibility hint can arrive before onCreateView runs, when qrCode has not been
        // assigned yet.
        if (::qrCode.isInitialized) {
            if (isVisibleToUser) {
                qrCode.resume()
            } else {
                qrCode.pause()
            }
        }
    }

    private fun requestCameraPermission() {
        activity?.askPermissions(Manifest.permission.CAMERA) {

            onRequest {
                (requireActivity().alert {
                    iconResource = R.drawable.ic_permission_camera
                    positiveButton(android.R.string.yes) { _ ->
                        it.retry()
                    }
                    negativeButton(android.R.string.no) { dialog ->
                        dialog.dismiss()
                    }
                }).show()
            }

            onDenied {
                (requireActivity().alert {
                    message = "Untuk dapat menggunakan fitur ini membutuhkan permission CAMERA agar bisa digunakan"
                    positiveButton(android.R.string.ok) {
                        it.dismiss()
                        activity?.onBackPressed()
                    }
                }).show()
            }

            onGranted {
                "Camera Granted".log()
                qrCode.resume()
            }

            onCancel {
                // Logs a pop-up analytics event when the permission request is cancelled.
                setMoengageLogEvent("Pop Up Tracking") {
                    add("current_page" to "QRCODE")
                    add("user_access" to "TAKE_PHOTO_IMAGE")
                    add("show_reason" to "CONFIRM_PERMISSION_USE_IMAGE_PHOTO")
                }
            }

            onFinish {
                // Logs the list received on finish joined with "|", for example "a|b".
                it.joinToString("|").log()
            }

        }
    }

    private fun setupBarcodeCallback() {
        // decodeSingle delivers a single result and then stops decoding, so later codes are
        // ignored unless the callback is registered again.
        qrCode.decodeSingle(object : BarcodeCallback {

            override fun barcodeResult(result: BarcodeResult?) {
                // A result with null text is dropped silently, and the camera stays unpaused.
                result?.text?.let {
                    // Caller asked for the raw scanned text instead of resolving it here
                    if (arguments?.containsKey(reqResultKey) == true) {
                        Intent().apply {
                            // The caller reads the scanned text from the "data" extra of the
                            // RESULT_OK intent.
                            putExtra("data", it)
                        }.let {
                            activity?.setResult(Activity.RESULT_OK, it)
                            activity?.finish()
                        }
                    } else {
                        // scanCode runs in a coroutine; its outcome arrives later through
                        // scanResult and loading rather than as a return value.
                        launch {
                            viewModel.scanCode(it)
                        }
                    }
                    // Runs after either branch, so the camera stops even while the view model
                    // request is still in progress.
                    qrCode.pause()
                }
            }

            override fun possibleResultPoints(resultPoints: MutableList<ResultPoint>) {

            }

        })
    }

    private fun observeScanResults() {
        // Tying observers to viewLifecycleOwner removes them when the view is destroyed, so a
        // recreated view does not register duplicates.
        viewModel.scanResult.observe(viewLifecycleOwner, ::handleScanResult)
    }

    private fun observeLoading() {
        viewModel.loading.observe(viewLifecycleOwner, ::onLoadingChanged)
    }

    private fun setupProgressDialog() {
        // The dialog is created once and dismissed immediately; after that only isLoading controls
        // whether it is shown, and touching outside it cannot close it.
        val progressDialog = requireActivity().progressDialog("Sedang memproses..") {
            setProgressStyle(ProgressDialog.STYLE_SPINNER)
            setCanceledOnTouchOutside(false)
        }
        progressDialog.dismiss()
        viewModel.isLoading.observe(viewLifecycleOwner) {
            if (it) {
                progressDialog.show()
            } else {
                progressDialog.dismiss()
            }
        }
    }

    private fun handleScanResult(result: QrCodeViewModel.ScanResult) {
        // Records a successful scan before any branch runs.
        trackScanQr(true)

        when (result) {
            is QrCodeViewModel.ScanResult.TestDriveRequest -> {
                Toast.makeText(requireActivity(), "Test Drive Request", Toast.LENGTH_SHORT).show()
                openDeepLink("testdrive", result.data.qrcode_id.toString(), result.data.sales, result.data.dealer)
            }
            is QrCodeViewModel.ScanResult.TestDriveRating -> {
                val listData = bundleOf(WebFragment.toolbarTitleKey to "Rating", WebFragment.linkKey to result.data.webview)
                startActivity(intentFor<WebViewActivity>().putExtras(listData))
            }
            is QrCodeViewModel.ScanResult.ServiceBookingRequest -> {
                Toast.makeText(requireActivity(), "Service Booking Request", Toast.LENGTH_SHORT).show()
                openDeepLink("servicebooking", result.data.qrcode_id.toString(), result.data.sales, result.data.dealer)
            }
            is QrCodeViewModel.ScanResult.ServiceBookingRating -> {
                Toast.makeText(requireActivity(), "Service Booking Rating", Toast.LENGTH_SHORT).show()
                val listData = bundleOf(WebFragment.toolbarTitleKey to "Rating", WebFragment.linkKey to result.data.webview)
                startActivity(intentFor<WebViewActivity>().putExtras(listData))
            }
            is QrCodeViewModel.ScanResult.RegisterVehicle -> {
                Toast.makeText(requireActivity(), "Register Vehicle", Toast.LENGTH_SHORT).show()
                openDeepLink("vehicle", result.data.qrcode_id.toString(), result.data.sales, result.data.dealer)
            }
            is QrCodeViewModel.ScanResult.Information -> {
                Toast.makeText(requireActivity(), "Information", Toast.LENGTH_SHORT).show()
                val listData = bundleOf(WebFragment.toolbarTitleKey to "Information",
                    WebFragment.linkKey to result.data.webview)
                // A link containing "webview_no_scroll_version" opens WebViewActivityV3; a null
                // webview gives null, which is not equal to true, so it falls through to
                // WebViewActivity.
                if (result.data.webview?.contains("webview_no_scroll_version") == true) {
                    startActivity(intentFor<WebViewActivityV3>().putExtras(listData))
                } else {
                    startActivity(intentFor<WebViewActivity>().putExtras(listData))
                }
            }
            is QrCodeViewModel.ScanResult.CheckInEvent -> {
                openDeepLink("sales", result.data.qrcode_id.toString(), result.data.sales, result.data.dealer)
            }
        }
        // Every branch ends here, so the scanner screen closes after any resolved result.
        activity?.finish()

    }

    /**
     * Builds a URI on the app's custom scheme and opens it. For example, host "testdrive" with
     * qrId "12" and no sales or dealer gives only qrCodeId=12. listSales and dealer are added as
     * Gson JSON only when they are non-null, and Uri.Builder percent-encodes them.
     */
    private fun openDeepLink(
        host: String,
        qrId: String,
        sales: List<QrCodeModel.Sale?>? = null,
        dealer: QrCodeModel.Dealer? = null
    ) {
        val uri = with(Uri.Builder()) {
            scheme("sellara")
            authority(host)
            appendQueryParameter("qrCodeId", qrId)
            sales?.let { appendQueryParameter("listSales", Gson().toJson(it)) }
            dealer?.let { appendQueryParameter("dealer", Gson().toJson(it)) }
            build().toString().also { it.log() }
        }
        openUrl(uri)
    }

    /**
     * Every change of loading to true logs a scan event with success set to false; a change to
     * false logs nothing.
     */
    private fun onLoadingChanged(isLoading: Boolean) {
        if (isLoading) {
            trackScanQr(false)
        }
    }

    private fun trackScanScreen() {
        // Screen-view event that includes the cached user id.
        setTdLogEvent("t107078_mymitsubishiapp_scanqr") {
            add("current_page" to "QR Code")
            add("user_id" to CachePrefs.userId)
        }
    }

    private fun trackScanQr(isSuccess: Boolean) {
        // Shared by handleScanResult (true) and onLoadingChanged (false); the flag is sent as
        // success_status.
        setMoengageLogEvent("Scan QR") {
            add("current_page" to "QR Code")
            add("success_status" to isSuccess)
        }
    }
}
