/*
 * Shows a community web page in a WebView and connects it to the app. Custom-scheme links become
 * deep links, and page file inputs are served from a bottom sheet with camera, video and file
 * pickers. Long-pressed images can be shared or saved. On create, either the view model is asked
 * for a URL, which the communityUrl observer then loads, or the URL extra is loaded directly. A
 * file-chooser callback is stored in filePathCallback until onActivityResult or a sheet collapse
 * answers it, and a save that needs storage permission waits in pendingSaveLink until
 * onRequestPermissionsResult.
 */
package id.co.sellara.mitsubishimotors.features.notif

import android.Manifest
import android.annotation.SuppressLint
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
import androidx.core.net.toUri
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import id.co.sellara.mitsubishimotors.R
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.CachePrefs
import unnamed.ClickThrottleListener
import unnamed.Logger
import unnamed.NavigationRouter
import unnamed.NotificationViewModel
import unnamed.openDeepLink

/**
 * Suppresses the lint warning for turning on JavaScript, which loadCommunityPage needs for the
 * page and for hideNavbarProfileMenu's injected script.
 */
@SuppressLint("SetJavaScriptEnabled")
class CommunityFeatureActivity : BaseActivity() {
    /**
     * Supplies the communityUrl LiveData, openCommunity and saveBitmapToGallery. The nested
     * GlideBitmapTarget reaches this private property through its activity reference.
     */
    private val communityViewModel: NotificationViewModel by viewModel()
    /**
     * Used for leaving the screen in onBackPressed and for routing notification links in
     * shouldOverrideUrlLoading.
     */
    private val authManager: NavigationRouter by inject()
    /**
     * The WebView's pending file-chooser answer. onShowFileChooser sets it. onActivityResult fills
     * it with results, or a sheet collapse fills it with null, and each then clears it so the next
     * chooser request can be stored.
     */
    private var filePathCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Holds "file:" plus the absolute path of the latest temp photo. It keeps this value, and
     * onActivityResult falls back to it whenever a successful pick brings no data string.
     */
    private var cameraImagePath: String? = null
    /**
     * Image link waiting for the storage-permission answer to request code 100.
     */
    private var pendingSaveLink: String? = null
    /**
     * Taken from the intent. It decides whether observeProfile sets up the WebView fully through
     * loadCommunityPage or only calls loadUrl.
     */
    private var isLoginUrl = false
    private lateinit var bottomSheetBehavior: BottomSheetBehavior<ConstraintLayout>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_feature)
        // Must be assigned before setupClickListeners adds its callback and before any page event
        // changes the sheet state.
        bottomSheetBehavior = BottomSheetBehavior.from(findViewById<ConstraintLayout>(R.id.bottom_sheet_choose))
        val urlCommunity = intent.getStringExtra("url_community")
        isLoginUrl = intent.getBooleanExtra("login_url_community", false)
        val pathUrl = intent.getStringExtra("path_url")
        // Two start modes. Login mode sends the path extra, or "" if it is missing, to the view
        // model, and the page arrives later through observeProfile. Otherwise the URL extra is
        // loaded now. With neither extra, nothing loads here.
        if (isLoginUrl) {
            communityViewModel.openCommunity(pathUrl ?: "")
        } else if (urlCommunity != null) {
            loadCommunityPage(urlCommunity)
        }

        setMoengageLogEvent("MiMate") {
            add("current_page" to "MiMate")
        }

        // From here on, every URL the view model emits is routed by observeProfile.
        observeProfile()
        setupClickListeners()
        // Long presses are handled by the listener set in loadCommunityPage. It consumes image
        // hits only, so other hit types can reach the context menu.
        registerForContextMenu(findViewById(R.id.web_view))
    }

    /**
     * Back key with history: any expanded sheet is collapsed, which answers a pending chooser with
     * null through the sheet callback, the event is logged, and the WebView steps back. Back
     * without history goes to onBackPressed. Other keys get default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val myWebView: WebView = findViewById(R.id.web_view)
        Logger.error("cek goBack = ${myWebView.canGoBack()} key code = $keyCode event = $event")
        if (keyCode == KeyEvent.KEYCODE_BACK && myWebView.canGoBack()) {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            setMoengageLogEvent("MiMate Profile - Bounced") {
                add("current_page" to "Halaman Saya")
            }
            myWebView.goBack()
            return true
        } else if (keyCode == KeyEvent.KEYCODE_BACK && !myWebView.canGoBack()) {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            onBackPressed()
            return true
        }

        return super.onKeyDown(keyCode, event)
    }

    /**
     * Also reached from the toolbar and from onKeyDown. With no WebView history it runs the
     * default back handling, logs the exit event and asks authManager to navigate back.
     */
    override fun onBackPressed() {
        val myWebView: WebView = findViewById(R.id.web_view)
        Logger.error("cek goBack = ${myWebView.canGoBack()}")
        if (myWebView.canGoBack()) {
            myWebView.goBack()
        } else {
            super.onBackPressed()
            setMoengageLogEvent("MiMate - Bounced") {
                add("current_page" to "MiMate")
            }
            authManager.navigateBack(this)
        }
    }

    /**
     * Each sheet button starts its activity with REQUEST_PICK, so one branch in onActivityResult
     * routes every pick to filePathCallback.
     */
    private fun setupClickListeners() {
        findViewById<ImageView>(R.id.iv_profile).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                // A logged-in user gets the progress bar and a request for the profile path, and
                // onPageFinished hides the bar again. Others see the bar hidden at once and are
                // sent to the login deep link.
                if (CachePrefs.instance.isLoggedIn) {
                    communityViewModel.openCommunity(PROFILE_PATH)
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                    this@CommunityFeatureActivity.openDeepLink("sellara://logincommunityfeature")
                }
            }
        })

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
            onBackPressed()
        }

        findViewById<ImageView>(R.id.iv_refresh_button).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                findViewById<WebView>(R.id.web_view).reload()
            }
        })

        findViewById<ImageView>(R.id.iv_camera).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                // Null means no camera app resolved or the temp file could not be made. Nothing
                // starts then, and the chooser stays pending until the sheet collapses.
                val photoIntent = createImageCaptureIntent()
                if (photoIntent != null) {
                    startActivityForResult(photoIntent, REQUEST_PICK)
                }
            }
        })

        findViewById<ImageView>(R.id.iv_video).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                val videoIntent = createVideoCaptureIntent()
                // With no video-capture app, the exception is logged and the chooser stays
                // pending.
                try {
                    startActivityForResult(videoIntent, REQUEST_PICK)
                } catch (e: ActivityNotFoundException) {
                    Logger.logException(e)
                }
            }
        })

        findViewById<ImageView>(R.id.iv_files).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                intent.putExtra(
                    Intent.EXTRA_MIME_TYPES, arrayOf(
                        "image/*",
                        "video/*",
                    )
                )
                startActivityForResult(intent, REQUEST_PICK)
            }
        })

        // A collapse means the user or a page action closed the sheet. Answering null lets the
        // WebView open a new chooser. If onActivityResult has already answered, the safe call does
        // nothing.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    filePathCallback?.onReceiveValue(null)
                    filePathCallback = null
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) { }
        })
    }

    /**
     * For each emitted URL: with no session token the user is sent to login. In login mode the
     * page is loaded with full setup, using "" for null. Otherwise the profile event is logged and
     * the URL is loaded directly.
     */
    private fun observeProfile() {
        communityViewModel.communityUrl.observe(this) {
            // Only "present" or "empty" is logged, never the token itself.
            val hasSessionToken = !CachePrefs.instance.sessionToken.isNullOrEmpty()
            Logger.debug("cek community = %s", if (hasSessionToken) "present" else "empty")
            if (CachePrefs.instance.sessionToken.isNullOrEmpty()) {
                openDeepLink("sellara://login")
            } else if (isLoginUrl) {
                loadCommunityPage(it.orEmpty())
            } else {
                setMoengageLogEvent("MiMate Profile") {
                    add("current_page" to "Halaman Saya")
                }
                // The referer header here is the path_url extra, not the URL being loaded.
                findViewById<WebView>(R.id.web_view).loadUrl(it, buildRequestHeaders(intent.getStringExtra("path_url") ?: ""))
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun loadCommunityPage(urlCommunity: String) {
        // Each call re-applies the settings and replaces the long-press listener and both clients,
        // so repeated login-mode emissions leave one set of handlers.
        val myWebView: WebView = findViewById(R.id.web_view)
        //Enable java script
        myWebView.settings.javaScriptEnabled = true
        myWebView.settings.defaultTextEncodingName = "utf-8"
        myWebView.settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        myWebView.settings.cacheMode = WebSettings.LOAD_DEFAULT
        myWebView.settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        myWebView.settings.domStorageEnabled = true
        myWebView.settings.databaseEnabled = true
        myWebView.settings.allowFileAccess = true
        myWebView.settings.allowContentAccess = true
        myWebView.settings.setSupportZoom(true)
        myWebView.settings.useWideViewPort = true
        myWebView.settings.loadWithOverviewMode = true
        // Fixes the first render at 100 percent, which works together with the wide-viewport and
        // overview settings above.
        myWebView.setInitialScale(100)
        myWebView.settings.builtInZoomControls = true
        myWebView.settings.displayZoomControls = false
        //Load webview with url
        myWebView.loadUrl(urlCommunity, buildRequestHeaders(urlCommunity))
        // Only IMAGE_TYPE hits are consumed. Their extra holds the image URL, which becomes the
        // dialog title and the link for both options. Returning false leaves other hit types to
        // default handling.
        myWebView.setOnLongClickListener { v ->
            val result = (v as WebView).hitTestResult
            println(result.type)
            if (result.type == WebView.HitTestResult.IMAGE_TYPE) {
                val link = result.extra
                if (link != null) {
                    val view = LayoutInflater.from(this@CommunityFeatureActivity).inflate(R.layout.dialog_image_options, null)
                    val dialog = AlertDialog.Builder(this@CommunityFeatureActivity).setView(view).setTitle(link).show()
                    view.findViewById<TextView>(R.id.tv_share_image).setOnClickListener(object : ShareImageClickListener(dialog, this@CommunityFeatureActivity, link) {})
                    view.findViewById<TextView>(R.id.tv_save_image).setOnClickListener(object : SaveImageClickListener(dialog, this@CommunityFeatureActivity, link) {})
                }
                return@setOnLongClickListener true
            }
            return@setOnLongClickListener false
        }
        myWebView.webViewClient = object : WebViewClient() {
            // The bar is shown only if it is hidden. Collapsing the sheet on navigation also
            // answers any pending chooser with null.
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                val progressBar = findViewById<ProgressBar>(R.id.progressBar)
                if (progressBar.visibility == View.GONE) {
                    progressBar.visibility = View.VISIBLE
                    bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                }
            }

            // Hides the first element with class 'navbar-profile-menu' through injected script,
            // stops the progress bar, logs success and closes the sheet.
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (view != null) {
                    hideNavbarProfileMenu(view)
                }

                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                setMoengageLogEvent("MiMate") {
                    add("success_status" to true)
                }
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Load errors are only logged. The description API needs API 23 or later.
                if (error != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    Logger.error(error.description.toString())
                }
            }

            override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) {
                if (errorResponse != null) {
                    Logger.error(errorResponse.reasonPhrase)
                }
            }

            // Credentials are sent only when the challenging host is the host of the initial URL
            // or the fixed community host. Every other challenge is cancelled.
            override fun onReceivedHttpAuthRequest(view: WebView?, handler: HttpAuthHandler, host: String?, realm: String?) {
                if (host != null && (host == urlCommunity.toUri().host || host == "community.example")) {
                    handler.proceed("mm", "YOUR_HTTP_AUTH_PASSWORD")
                } else {
                    handler.cancel()
                }
            }

            // Always returns true, so the WebView never navigates on its own. Pages it keeps are
            // reloaded through loadUrl so that every request carries buildRequestHeaders' headers.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Logger.debug("cek url = ${url.contains("sellara://")}")
                if (url.contains("sellara://") or url.contains("intent://")) {
                    Logger.debug("data url cek = $url")
                    if (url.contains("#")) {
                        val split = url.split("#")
                        val url = split[0] + "?tag=" + split[1]
                        this@CommunityFeatureActivity.openDeepLink(url)
                    } else {
                        // Notification links open the home screen through authManager, with the
                        // full URL as the last argument.
                        if (url.contains("sellara://notification/")) {
                            Logger.debug("data url cek 2 = $url")
                            authManager.openHomeWithWelcomeNote(this@CommunityFeatureActivity, "", false, url)
                        } else {
                            this@CommunityFeatureActivity.openDeepLink(url)
                        }
                    }
                } else if (url.contains("https://community.example") || url.contains("instagram")) {
                    // The sns-relation path leaves the app through openExternalLink. Other
                    // matching URLs stay in the WebView.
                    if (url.contains("user/sns-relation")) {
                        Logger.debug("data url cek 3 = $url")
                        openExternalLink(url, this@CommunityFeatureActivity)
                    } else {
                        view.loadUrl(url, buildRequestHeaders(url))
                    }
                } else {
                    Logger.debug("data url cek 2 = $url")
                    view.loadUrl(url, buildRequestHeaders(url))
                }
                // Runs after every routing branch, so any navigation closes the sheet and releases
                // a pending chooser.
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
                return true
            }
        }
        myWebView.webChromeClient = object : WebChromeClient() {
            // Asks for CAMERA with request code 113 on API 23 or later when it is missing, without
            // waiting for the answer. Any earlier callback is answered with null before the new
            // one is stored. Returning true tells the WebView the result will come later.
            override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    val permissions = arrayOf(Manifest.permission.CAMERA)
                    requestPermissions(permissions, 113)
                }

                this@CommunityFeatureActivity.filePathCallback?.onReceiveValue(null)
                this@CommunityFeatureActivity.filePathCallback = filePathCallback
                bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
                return true
            }
        }
    }

    /**
     * A javascript: URL runs the script in the page now shown. It works only because
     * loadCommunityPage enabled JavaScript.
     */
    @SuppressLint("SetJavaScriptDisabled")
    @Suppress("SameParameterValue")
    private fun hideNavbarProfileMenu(myWebView: WebView) {
        myWebView.loadUrl("javascript:" + "(function() {" + "document.getElementsByClassName('navbar-profile-menu')[0].hidden = 'true';" + "})()")
    }

    @SuppressLint("QueryPermissionsNeeded")
    private fun createImageCaptureIntent(): Intent? {
        var takePictureIntent: Intent? = null
        if (Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent = it }.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            val photoFile: File? = try {
                createImageFile()
            } catch(ex: IOException) {
                // Error occurred while creating the File
                Logger.logException(ex)
                null
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                photoFile.also {
                    val photoURI: Uri = FileProvider.getUriForFile(this, "id.co.sellara.mitsubishimotors", it)
                    takePictureIntent?.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
                }
            } else {
                takePictureIntent = null
            }
        }
        return takePictureIntent
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp: String = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val storageDir: File? = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile(
            "JPEG_${timeStamp}_", /* prefix */
            ".jpg", /* suffix */
            storageDir /* directory */
        ).also {
            cameraImagePath = "file:" + it.absolutePath
        }
    }

    /**
     * Always returns the capture intent. The caller catches ActivityNotFoundException when no app
     * handles it.
     */
    private fun createVideoCaptureIntent(): Intent {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        takeVideoIntent.resolveActivity(packageManager)
        return takeVideoIntent
    }

    /**
     * Opens the URL in another app. On ActivityNotFoundException it clears any package and tries
     * once more, and a second failure is only logged.
     */
    private fun openExternalLink(url: String, context: Context) {
        val intent = Intent(Intent.ACTION_VIEW, url.toUri())
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            intent.setPackage(null)
            try {
                context.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                Logger.logException(ex)
            }
        }
    }

    /**
     * Builds a new map on every call with two entries. For example, "user/home/" gives
     * MMID-APP=true and HTTP_REFERER=user/home/.
     */
    private fun buildRequestHeaders(urlCommunity: String): Map<String, String> {
        val requestHeaders = HashMap<String, String>().apply {
            put(
                "MMID-APP",
                "true"
            )
            put(
                "HTTP_REFERER",
                urlCommunity
            )
        }
        Logger.info("cek getCustome header ${requestHeaders["HTTP_REFERER"]} = ${requestHeaders["MMID-APP"]}")
        return requestHeaders
    }

    /**
     * Only REQUEST_PICK with a pending chooser is handled. A cancel or an unusable result still
     * answers with null, which the WebView treats as no file chosen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == REQUEST_PICK && filePathCallback != null) {
            var results: Array<Uri>? = null

            // Check that the response is a good one
            if (resultCode == Activity.RESULT_OK) {
                if (intent == null) {
                    // If there is not data, then we may have taken a photo
                    if (cameraImagePath != null) {
                        results = arrayOf(Uri.parse(cameraImagePath))
                    }
                } else {
                    // A picker returns its content URI here. A camera that wrote to EXTRA_OUTPUT
                    // often returns no intent or no data string, so the stored "file:" path is
                    // parsed instead.
                    val dataString = intent.dataString
                    if (dataString != null) {
                        results = arrayOf(Uri.parse(dataString))
                    } else if (cameraImagePath != null) {
                        results = arrayOf(Uri.parse(cameraImagePath))
                    }
                }
            }
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            filePathCallback?.onReceiveValue(results)
            filePathCallback= null
        }
    }

    /**
     * Handles only code 100 while a save link is waiting. The link is cleared whatever the answer,
     * and the image downloads only if the first result is granted, so a denial drops the save.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val link = pendingSaveLink
        if (requestCode == 100 && link != null) {
            pendingSaveLink = null
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                downloadImageFromLink(link)
            }
        }
    }

    /**
     * Dismisses the dialog and loads the image as a bitmap, skipping the memory and disk caches,
     * into ShareImageTarget.
     */
    open class ShareImageClickListener(
        private val dialog: AlertDialog,
        private val activity: CommunityFeatureActivity,
        private val link: String
    ) : ClickThrottleListener() {
        override fun onThrottledClick(view: View?) {
            dialog.dismiss()
            Glide.with(activity)
                .asBitmap()
                .load(link)
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(ShareImageTarget(activity))
        }
    }

    /**
     * On API 23 to 32, a missing WRITE_EXTERNAL_STORAGE grant stores the link and requests code
     * 100, and onRequestPermissionsResult resumes the save. On API 33 and later it requests
     * READ_MEDIA_IMAGES and then downloads at once. Below API 23 it downloads directly.
     */
    open class SaveImageClickListener(
        private val dialog: AlertDialog,
        private val activity: CommunityFeatureActivity,
        private val link: String
    ) : ClickThrottleListener() {
        override fun onThrottledClick(view: View?) {
            dialog.dismiss()
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)) {
                if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    activity.pendingSaveLink = link
                    activity.requestPermissions(
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100
                    )
                    return
                }
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                activity.requestPermissions(
                    arrayOf(Manifest.permission.READ_MEDIA_IMAGES), 100
                )
            }
            activity.downloadImageFromLink(link)
        }
    }

    /**
     * Runs in the activity's lifecycleScope and returns its Job. Glide loads asynchronously and
     * hands the bitmap to GlideBitmapTarget.
     */
    private fun downloadImageFromLink(link: String) = lifecycleScope.launch {
        Glide.with(this@CommunityFeatureActivity)
            .asBitmap()
            .load(link)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(GlideBitmapTarget(this@CommunityFeatureActivity))
    }

    /**
     * Passes the loaded bitmap to the view model's saveBitmapToGallery. Clearing is only logged.
     */
    class GlideBitmapTarget(
        private val activity: CommunityFeatureActivity
    ) : CustomTarget<Bitmap>() {
        override fun onLoadCleared(placeholder: Drawable?) {
            Logger.debug("clear")
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            activity.communityViewModel.saveBitmapToGallery(activity, resource)
        }
    }

    /**
     * Inserts the bitmap into the MediaStore images collection with an empty title and null
     * description, then shares the returned URI through a chooser. A null insert result ends
     * silently.
     */
    class ShareImageTarget(
        private val activity: CommunityFeatureActivity
    ) : CustomTarget<Bitmap>() {
        override fun onLoadCleared(placeholder: Drawable?) {
            Logger.debug("clear")
        }

        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            val share = Intent(Intent.ACTION_SEND)
            val imagePath = MediaStore.Images.Media.insertImage(
                activity.contentResolver,
                resource, "",
                null
            ) ?: return
            share.putExtra(
                Intent.EXTRA_STREAM,
                Uri.parse(imagePath)
            )
            share.type = "image/*"
            activity.startActivity(Intent.createChooser(share, "Share image via..."))
        }
    }

    /**
     * PROFILE_PATH is the path sent to openCommunity for the profile button. REQUEST_PICK is
     * shared by all three sheet pickers, while the permission request codes 100 and 113 are
     * written inline.
     */
    companion object {
        private const val PROFILE_PATH = "user/home/"
        const val REQUEST_PICK = 13
    }
}
