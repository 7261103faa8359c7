/*
 * Shows a community website in a WebView and connects it to the rest of the app. Pages load with
 * extra request headers, custom-scheme and intent links become app deep links, and links to other
 * hosts open in an external app. The first URL comes straight from the launching intent or, in
 * login mode, from the view model's linkData after openCommunity is called. Web file uploads work
 * by keeping the WebView's callback in filePathCallback, launching a picker or camera with request
 * code 13, and answering the callback once in onActivityResult or when the bottom sheet collapses.
 * Long-pressing an image offers to share it or save it to the gallery.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.webkit.HttpAuthHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetBehavior

import id.co.sellara.mitsubishimotors.R

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

import unnamed.BaseActivity
import unnamed.HomeScreenViewModel
import unnamed.NavigationRouter
import unnamed.Logger
import unnamed.UserSession
import unnamed.SafeClickListener
import unnamed.openDeepLink

/**
 * onCreate must assign bottomSheetBehavior before any WebView callback or key handler runs,
 * because nearly all of them read it.
 */
class CommunityFeatureActivity : BaseActivity() {

    private val communityViewModel: HomeScreenViewModel by viewModel()
    private val notificationHandler: NavigationRouter by inject()
    /**
     * file: URI string of the latest camera output file. It is set as a side effect of
     * createImageFile and read back in onActivityResult when the camera returns no data string.
     */
    private var cameraImagePath: String? = null
    /**
     * Upload callback handed over by the WebView. It must receive exactly one value, so every path
     * that finishes or abandons a pick passes a result or null and then clears it.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>
    /**
     * Stays true until the first delayed onPageFinished job runs, so the detail URL from the
     * intent is loaded at most once.
     */
    private var pendingDetailLoad = true
    /**
     * Login-mode flag from the intent. It decides whether URLs from linkData rebuild the WebView
     * through setupWebView or load into the WebView that is already configured.
     */
    private var isLoginUrl = false

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only request code 13 with a pending web upload is handled. The camera, video and file
        // buttons also use 13, so their results reach the page only while a chooser callback is
        // waiting; otherwise they are ignored here.
        if (requestCode == 13 && filePathCallback != null) {
            var result: Array<Uri>? = null

            if (resultCode == Activity.RESULT_OK) {
                // A camera capture that used EXTRA_OUTPUT usually returns no data URI, so the path
                // saved by createImageFile is used instead, while a picked file arrives as
                // dataString. A cancelled result leaves result null, which tells the WebView the
                // pick was cancelled.
                if (data?.dataString == null) {
                    cameraImagePath?.let { uriString ->
                        result = arrayOf(Uri.parse(uriString))
                    }
                } else {
                    data?.dataString?.let { dataString ->
                        result = arrayOf(Uri.parse(dataString))
                    }
                }
            }
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            filePathCallback?.onReceiveValue(result)
            // Cleared so that a later collapse or chooser request cannot answer the same callback
            // a second time.
            filePathCallback = null
        }
    }

    /**
     * Steps back through WebView history first. Only when no history is left does it log the exit,
     * route to home through the navigation router and then finish through the default back
     * handling.
     */
    override fun onBackPressed() {
        Logger.error("cek goBack = ${findViewById<WebView>(R.id.page_content).canGoBack()}")
        if (findViewById<WebView>(R.id.page_content).canGoBack()) {
            findViewById<WebView>(R.id.page_content).goBack()
        } else {
            setMoengageLogEvent("MiMate - Bounced") { add("current_page" to "MiMate") }
            notificationHandler.navigateToHome(this)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_feature)
        // Must run before setupWebView and setupClickListeners, both of which use the lateinit
        // bottomSheetBehavior.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottom_sheet_choose))
        // "url_community" is loaded directly. With "login_url_community" set, "path_url" goes to
        // openCommunity instead and the final URL arrives later through linkData. If neither gives
        // a URL, nothing is loaded.
        val url = intent.getStringExtra("url_community")
        isLoginUrl = intent.getBooleanExtra("login_url_community", false)
        val pathUrl = intent.getStringExtra("path_url")
        if (isLoginUrl){
            communityViewModel.openCommunity(pathUrl ?: "")
        }else {
            if (url != null){
                setupWebView(url)
            }
        }
        setMoengageLogEvent("MiMate") { add("current_page" to "MiMate") }
        observeCommunity()
        setupClickListeners()
        // onWebViewLongClick returns false for anything but images, so this context menu can still
        // appear for other content.
        registerForContextMenu(findViewById(R.id.page_content))
    }

    /**
     * Both back branches consume the key and return true. With history, the sheet is collapsed and
     * the WebView goes back; without history, it defers to onBackPressed. All other keys get
     * default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Logger.error("cek goBack = ${findViewById<WebView>(R.id.page_content).canGoBack()} key code = $keyCode event = $event")
        if (keyCode == KeyEvent.KEYCODE_BACK && findViewById<WebView>(R.id.page_content).canGoBack()) {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            setMoengageLogEvent("MiMate Profile - Bounced") { add("current_page" to "Halaman Saya") }
            findViewById<WebView>(R.id.page_content).goBack()
            return true
        }else if(keyCode == KeyEvent.KEYCODE_BACK && !findViewById<WebView>(R.id.page_content).canGoBack()){
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            onBackPressed()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Returns null only when a camera app exists but the output file could not be created. If no
     * camera app resolves, the plain intent is returned without EXTRA_OUTPUT.
     */
    private fun createCameraIntent(): Intent? {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        takePictureIntent.resolveActivity(packageManager)?.also {
            val photoFile = try {
                createImageFile()
            } catch (ex: IOException) {
                Logger.exception(ex)
                null
            }

            photoFile?.also {
                // The authority must match a FileProvider declared for this app, otherwise
                // getUriForFile throws IllegalArgumentException.
                val photoURI = FileProvider.getUriForFile(
                    this,
                    "id.co.sellara.mitsubishimotors",
                    it
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            } ?: return null
        }

        return takePictureIntent
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The name is "JPEG_" plus a yyyyMMdd_HHmmss timestamp plus "_", and createTempFile adds
        // random digits and ".jpg", so two photos taken in the same second still get distinct
        // files. If getExternalFilesDir returns null, createTempFile falls back to the default
        // temporary directory.
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_" + timeStamp + "_",
            ".jpg",
            storageDir
        ).apply {
            // Stored with a file: prefix so that Uri.parse in onActivityResult yields a file URI.
            cameraImagePath = "file:" + absolutePath
        }
    }


    /**
     * No output location is set, so the video app chooses where to store the clip and reports it
     * in the result data.
     */
    private fun createVideoCaptureIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        intent.resolveActivity(packageManager)
        return intent
    }

    /**
     * Fetches the image as a Bitmap with Glide, skipping the memory cache but keeping disk
     * caching, and hands the decoded bitmap to the view model to save in the gallery. Glide loads
     * asynchronously, so the launched coroutine only starts the request.
     */
    private fun getBitmapFromUrl(url: String) = lifecycleScope.launch {
        Glide.with(this@CommunityFeatureActivity)
            .asBitmap()
            .load(url)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(
                    resource: Bitmap,
                    transition: Transition<in Bitmap>?
                ) {
                    communityViewModel.saveBitmapToGallery(this@CommunityFeatureActivity ,resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                    Logger.debug("clear")
                }

            })

    }

    private fun buildCustomHeaders(url: String): Map<String, String> {
        return hashMapOf<String, String>().apply {
            put("MMID-APP", "true")
            put("HTTP_REFERER", url)
        }.also {
            Logger.info("cek getCustome header ${it["HTTP_REFERER"]} = ${it["MMID-APP"]}")
        }
    }
    private fun isCommunityUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        return uri.scheme.equals("https", ignoreCase = true) &&
            uri.host.equals("community.example", ignoreCase = true)
    }

    /**
     * Opens the link in whatever app handles ACTION_VIEW. If none is found, it retries through a
     * system chooser.
     */
    private fun openUrlInExternalApp(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null) // Cari aplikasi browser bawaan
            context.startActivity(Intent.createChooser(intent, null))
        }
    }

    private fun createFileChooserClient(): WebChromeClient {
        return object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                this@CommunityFeatureActivity.apply {
                    // Camera permission is only requested here; the content picker below opens
                    // whatever the answer is.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    ) {
                        requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            113
                        )
                    }
                    // Cancel any pending chooser before handing over the new callback
                    this.filePathCallback?.onReceiveValue(null)
                    // The new callback waits here until onActivityResult or a sheet collapse
                    // answers it.
                    this.filePathCallback = filePathCallback

                    val i = Intent(Intent.ACTION_GET_CONTENT)
                    i.addCategory(Intent.CATEGORY_OPENABLE)
                    i.type = "*/*"
                    i.putExtra(
                        Intent.EXTRA_MIME_TYPES,
                        arrayOf("image/*", "video/*")
                    )

                    startActivityForResult(i, 13)
                    // Returning true tells the WebView that the callback will be invoked later.
                    return true
                }
            }

        }
    }

    /**
     * Configures the WebView and installs fresh clients on every call, so a second call (for the
     * detail URL or in login mode) replaces the earlier clients and loads the given URL with
     * custom headers. com is both the URL loaded and the host accepted for HTTP authentication.
     */
    private fun setupWebView(com : String) {
        findViewById<WebView>(R.id.page_content).apply {
            settings.apply {
                javaScriptEnabled = true
                defaultTextEncodingName = "utf-8"
                setRenderPriority(WebSettings.RenderPriority.HIGH)
                cacheMode = WebSettings.LOAD_DEFAULT
                mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
                domStorageEnabled = true
                setDatabaseEnabled(true)
                allowFileAccess = false
                allowContentAccess = true
                setSupportZoom(true)
                useWideViewPort = true
                loadWithOverviewMode = true
            }
            setInitialScale(100)
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            loadUrl(com,buildCustomHeaders(com))
            setOnLongClickListener { view -> this@CommunityFeatureActivity.onWebViewLongClick(view) }
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    if (view != null) {
                        // Hide the progress bar after a while and load the detail page once, if one was passed in
                        this@CommunityFeatureActivity.launch {
                            // Each finished page starts its own delayed job. For example, the
                            // first page finishes and 7 s later the progress bar hides; if
                            // "url_community_detail" is present, the detail page then loads
                            // through setupWebView and the flag turns false. When the detail page
                            // finishes, its job only hides the bar.
                            delay(7000)
                            this@CommunityFeatureActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE

                            val detailUrl = intent.getStringExtra("url_community_detail")

                            if (pendingDetailLoad && detailUrl != null) {
                                this@CommunityFeatureActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                                setupWebView(detailUrl)
                            }
                            pendingDetailLoad = false
                        }
                    }
                    // Collapsing the sheet here, in onPageStarted and in shouldOverrideUrlLoading
                    // also fires the sheet callback, which cancels any pending upload callback.
                    setMoengageLogEvent("MiMate") { add("success_status" to true) }
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    // The bar is shown on every page start, and only the delayed job in
                    // onPageFinished hides it again.
                    this@CommunityFeatureActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }


                override fun onReceivedError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    error: WebResourceError?
                ) {
                    if (error != null) {
                        // Errors are only logged and the page is left as it is.
                        // WebResourceError.getDescription needs API 23, hence the version check.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            Logger.error(error.description.toString())
                        }
                    }
                }
                override fun onReceivedHttpAuthRequest(
                    view: WebView?,
                    handler: HttpAuthHandler,
                    host: String?,
                    realm: String?
                ) {
                    val CredUser = "YOUR_HTTP_AUTH_USERNAME"
                    val CredPass = "YOUR_HTTP_AUTH_PASSWORD"
                    // Credentials are given only when the challenging host matches the host of the
                    // URL this client was built for, or the community host. Any other host has its
                    // request cancelled.
                    if (host == Uri.parse(com).host || host == "community.example") {
                        handler.proceed(CredUser, CredPass)
                    } else {
                        handler.cancel()
                    }
                }

                override fun onReceivedHttpError(
                    view: WebView?,
                    request: WebResourceRequest?,
                    errorResponse: WebResourceResponse?
                ) {
                    if (errorResponse != null) {
                        Logger.error(errorResponse.reasonPhrase)
                    }
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    url: String
                ): Boolean {
                    // Always returns true, so the WebView never follows a link by itself: every
                    // navigation is either redirected into the app or reissued below.
                    Logger.debug("cek url = ${url.contains("sellara://")}")
                    if (url.contains("sellara://") || url.contains("intent://")){
                        Logger.debug("data url cek = $url")
                        // The fragment becomes a tag query parameter, so "<scheme>://page#abc"
                        // turns into "<scheme>://page?tag=abc". With more than one '#', only the
                        // first two parts are used, so "a#b#c" gives "a?tag=b".
                        if (url.contains("#")){
                            val urlLogin = url.split("#")
                            val updateUrl = "${urlLogin[0]}?tag=${urlLogin[1]}"
                            this@CommunityFeatureActivity.openDeepLink(updateUrl)
                        }else if(url.contains("sellara://notification/")){
                            Logger.debug("data url cek 2 = $url")
                            notificationHandler.openHomeWithWelcomeNote(this@CommunityFeatureActivity , "" , false, url)
                        }else {
                            this@CommunityFeatureActivity.openDeepLink(url)
                        }
                    }else{
                        // Community links are reloaded through buildCustomHeaders so that the
                        // extra headers travel with in-site navigation too, which WebView's own
                        // navigation would not send. Other hosts leave the app. This check runs
                        // 500 ms after the method has already returned.
                        this@CommunityFeatureActivity.launch {
                            delay(500)
                            if(isCommunityUrl(url)){
                                Logger.debug("data url cek 2 = $url")
                                view.loadUrl(url,buildCustomHeaders(url))
                            }else {
                                openUrlInExternalApp(url, this@CommunityFeatureActivity)
                            }
                        }
                    }
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                    return true
                }
            }
            webChromeClient = createFileChooserClient()
        }
    }

    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.iv_profile).setOnClickListener(object :
            SafeClickListener() {
            override fun onThrottledClick(v: View) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                // Logged-in users get their profile page through openCommunity("user/home/"),
                // whose URL is delivered to observeCommunity. Otherwise the progress bar is hidden
                // again and the login deep link opens.
                if (UserSession.instance.isLoggedIn()) {
                    communityViewModel.openCommunity("user/home/")
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    this@CommunityFeatureActivity.openDeepLink("sellara://logincommunityfeature")
                }
            }
        })
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { view ->
           onNavigationClick(view)
        }

        findViewById<ImageView>(R.id.iv_refresh_button).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                findViewById<WebView>(R.id.page_content).reload()
            }

        })

        findViewById<ImageView>(R.id.iv_camera).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // createCameraIntent returns null when the image file could not be made, and then
                // nothing is launched.
                val intent = createCameraIntent() ?: return
                startActivityForResult(intent, 13)

            }

        })

        findViewById<ImageView>(R.id.iv_video).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                val intent = createVideoCaptureIntent()
                startActivityForResult(intent, 13)
            }

        })


        findViewById<ImageView>(R.id.iv_files).setOnClickListener(object : SafeClickListener() {
            override fun onThrottledClick(v: View) {
                // EXTRA_MIME_TYPES limits this picker to images.
                val i = Intent(Intent.ACTION_GET_CONTENT).apply {
                    addCategory(Intent.CATEGORY_OPENABLE)
                    type = "image/* video/*"
                    putExtra(
                        Intent.EXTRA_MIME_TYPES,
                        arrayOf("image/*")
                    )
                }
                this@CommunityFeatureActivity.startActivityForResult(i, 13)
            }
        })

        // Collapsing the sheet abandons any waiting upload: the WebView receives null, meaning
        // cancel, and the callback is dropped.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }
            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })
    }

    /**
     * Collapses an expanded sheet and then reuses onBackPressed, so the toolbar button also steps
     * back through WebView history before leaving.
     */
    private fun onNavigationClick(view: View) {
        if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
        }
        onBackPressed()
    }

    private fun observeCommunity() {
        communityViewModel.linkData.observe(this) { url ->
            Logger.debug("cek community = %s", UserSession.instance.getSessionToken())
            // Every URL from linkData is checked against the session first; with no token, the
            // login deep link opens and the URL is not loaded. In login mode the URL gets a full
            // setupWebView. Otherwise it loads into the WebView configured in onCreate, with the
            // referer taken from "path_url" or an empty string.
            if (UserSession.instance.getSessionToken().isNullOrEmpty()) {
                openDeepLink("sellara://login")
            }else if(isLoginUrl){
                setupWebView(url)
            } else {
                setMoengageLogEvent("MiMate Profile") { add("current_page" to "Halaman Saya") }
                findViewById<WebView>(R.id.page_content).apply {
                    loadUrl(url,buildCustomHeaders(intent.getStringExtra("path_url") ?: ""))
                }
            }
        }
    }

    private fun onWebViewLongClick(view: View): Boolean {
        // Handles only long presses on images, whose hit-test extra is the image URL. Returning
        // true consumes the press, and false lets the WebView's default handling and the context
        // menu go ahead.
        val result = (view as WebView).hitTestResult
        val type = result.type
        println(type)
        if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
            val link = result.extra
            if (link != null) {
                val mDialogView = LayoutInflater.from(this).inflate(R.layout.layout_alert_bottom, null)
                val dialog = AlertDialog.Builder(this).setView(mDialogView).setTitle(link).show()
                mDialogView.findViewById<TextView>(R.id.tv_share_image).setOnClickListener(object : SafeClickListener() {
                    override fun onThrottledClick(v: View) {
                        dialog.dismiss()
                        Glide.with(this@CommunityFeatureActivity)
                            .asBitmap()
                            .load(link)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(object : CustomTarget<Bitmap>() {
                                override fun onResourceReady(
                                    resource: Bitmap,
                                    transition: Transition<in Bitmap>?
                                ) {
                                    val intent = Intent(Intent.ACTION_SEND)
                                    // insertImage returns the new entry's content URI string, or
                                    // null on failure. A null or thrown result ends the share
                                    // without any message.
                                    val bitmapPath = runCatching {
                                        MediaStore.Images.Media.insertImage(
                                            contentResolver,
                                            resource,
                                            "",
                                            null
                                        )
                                    }.getOrNull() ?: return
                                    val uri = Uri.parse(bitmapPath)
                                    intent.putExtra(Intent.EXTRA_STREAM, uri)
                                    intent.type = "image/*"
                                    startActivity(Intent.createChooser(intent, "Share image via..."))
                                }

                                override fun onLoadCleared(placeholder: Drawable?) {
                                    Logger.debug("clear")
                                }

                            })
                    }
                })


                mDialogView.findViewById<TextView>(R.id.tv_save_image).setOnClickListener(object : SafeClickListener() {
                    override fun onThrottledClick(v: View) {
                        dialog.dismiss()
                        // The permission depends on the API level: WRITE_EXTERNAL_STORAGE for 23
                        // to 32, READ_MEDIA_IMAGES from 33, and none below 23. The download in
                        // getBitmapFromUrl starts right away, alongside the permission prompt.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                            requestPermissions(
                                arrayOf<String>(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ), 100
                            )
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            requestPermissions(
                                arrayOf<String>(
                                    Manifest.permission.READ_MEDIA_IMAGES
                                ), 100
                            )
                        }
                        getBitmapFromUrl(link)
                    }

                })
            }
            return true
        }
        return false
    }

    companion object

}
