/*
 * Runs the app's home screen: one fragment container switched by a bottom navigation bar, a custom
 * toolbar whose logo or title is re-centred after layout, and a series of dialogs and pop-ups fed
 * by HomeScreenViewModel LiveData. onCreate reads the launching intent (URI query, notification
 * and welcome-note extras) and registers the observers, while NavigationEvent tags arrive in
 * navigate, which swaps fragments and keeps currentFragmentTag in step with the container. The
 * back-stack listener re-derives that tag after each pop, and tab screens replace the container
 * without a back-stack entry while detail screens push one and hide the bar. It also watches for a
 * car head unit, through the WEBLINK connection listener or an attached USB accessory, and opens
 * the car screens once per connection using companion flags shared by all instances.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.hardware.usb.UsbManager
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.MenuItem
import android.webkit.WebView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.solrelio.weblink.sdk.INonWLActivity
import com.solrelio.weblink.sdk.WEBLINK
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV3
import id.co.sellara.mitsubishimotors.features.feednews.model.BannerModel
import id.co.sellara.mitsubishimotors.features.getprofile.model.ProfileModel
import id.co.sellara.mitsubishimotors.features.home.model.WelcomeNoteModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import java.util.Locale
import unnamed.ActivityNavigator
import unnamed.AdvertisingIdHelper
import unnamed.BadgeBuilder
import unnamed.BaseFragment
import unnamed.BetterModeViewModel
import unnamed.ContactUsFragment
import unnamed.DialogTutorial
import unnamed.EditProfileFragment
import unnamed.FeedsDetailFragment
import unnamed.FeedsFragmentContainer
import unnamed.FeedsVideoFragment
import unnamed.HomeFragment
import unnamed.HomeScreenViewModel
import unnamed.WarrantyViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.LeaveMsgFragment
import unnamed.NavigationEvent
import unnamed.NavigationUtils
import unnamed.NavigatorActivity
import unnamed.NotLoggedInFragment
import unnamed.NotificationContainerFragment
import unnamed.PopUpDialog
import unnamed.ProfileFragment
import unnamed.ProfileNotLoggedInFragment
import unnamed.PromoDetailFragment
import unnamed.PushTokenRefresher
import unnamed.ToolbarHost
import unnamed.UserSession
import unnamed.WebFragment
import unnamed.alert
import unnamed.buildAlertDialog
import unnamed.hide
import unnamed.log
import unnamed.onRequestPermissionsResult as onPermissionsResult
import unnamed.setNegativeButton
import unnamed.setNegativeText
import unnamed.setNeutralText
import unnamed.setPositiveButton
import unnamed.setPositiveText
import unnamed.setTextRes
import unnamed.show

/**
 * Besides navigation it receives three kinds of callbacks: tutorial results (ResultListener),
 * toolbar title requests from fragments (ToolbarHost) and WEBLINK client connects and disconnects.
 */
class HomeActivity : NavigatorActivity(), ToolbarHost,
    DialogTutorial.ResultListener, INonWLActivity,
    WEBLINK.IConnectionListener {

    private val homeViewModel: HomeScreenViewModel by viewModel()

    private val warrantyViewModel: WarrantyViewModel by viewModel()

    /**
     * Used only to open a community detail page for the deep-link coroutine.
     */
    private val trackOrderViewModel: BetterModeViewModel by viewModel()

    /**
     * Holds the delayed tutorial step so onPause can cancel it before it posts a dialog.
     */
    private var tutorialJob: Job? = null

    /**
     * True from the moment the second tutorial step is scheduled until its dialog is actually
     * shown, so a pause in between makes onResume schedule it again.
     */
    private var tutorialPending = false

    /**
     * The pending rating timer; setupRating cancels it before starting a new one, so at most one
     * timer runs.
     */
    private var ratingJob: Job? = null

    /**
     * Set by showHomeFragment during onCreate before anything reads it; reading a lateinit
     * property earlier throws UninitializedPropertyAccessException. It may name a fragment whose
     * transaction is still pending, because replaceFragment sets it before commit.
     */
    lateinit var currentFragmentTag: String

    /**
     * Only the welcome-note dismiss handler reads it: the first dismissal may check the profile,
     * and later ones do not.
     */
    private var firstResume = true

    /**
     * The same manager as supportFragmentManager; every transaction here goes through it, and so
     * does the back-stack listener.
     */
    private val fragmentManager = supportFragmentManager

    /**
     * A result with this code and RESULT_OK switches the bottom bar back to the home tab.
     */
    private val requestCode = 200

    /**
     * Read from the launching intent; it makes notification handling open the community page
     * instead of a notification tab.
     */
    private var openedFromCommunity = false

    /**
     * Only the rating dialog is stored here, so onPause and onDestroy can dismiss it and it does
     * not outlive the window.
     */
    private var dialog: DialogInterface? = null

    // Views of the home layout
    private val bottomNavigation: BottomNavigationView
        get() = findViewById(R.id.bottomNavigationHome)

    /**
     * Each of these getters calls findViewById on every access, so none may be read before
     * setContentView in onCreate.
     */
    private val textViewToolbarHome: TextView
        get() = findViewById(R.id.textViewToolbarHome)

    private val imageViewToolbarHome: ImageView
        get() = findViewById(R.id.imageViewToolbarHome)

    private val toolbarLayout: RelativeLayout
        get() = findViewById(R.id.toolbarLayout)

    private val toolbar: Toolbar
        get() = findViewById(R.id.toolbar)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: every view getter below looks up views in this layout.
        setContentView(R.layout.activityHome)

        PushTokenRefresher.refreshToken(applicationContext)

        setSupportActionBar(toolbar)


        // Read before the handlers below, which depend on it.
        openedFromCommunity = intent.getBooleanExtra("community_webview", false)

        // Sets currentFragmentTag, so this must run before checkLoginRedirect or any other step
        // that might navigate.
        showHomeFragment()
        observeBanners()
        registerBackStackListener()
        scheduleToolbarIconAlign()
        observeUnreadCount()
        checkLoginRedirect()
        showPopUpPromo()
        observeForceUpdate()
        observeViewModel()
        initWeblink()
        setupBottomNavigation()
        // The welcome note may be requested here, and its dismissal then drives notification
        // handling or the profile check.
        handleWelcomeNote()
        handleDeeplink()
        handleOpenNotification()
        checkUsbAccessory()
        handleBannerDeeplink()

        observeSevenDaysPopUp()
        // The advertising id is fetched inside a catch, so a failure there is logged and does not
        // stop start-up.
        trackAdvertisingId()

        observeWarrantyPopUp()
    }

    override fun onDestroy() {
        // The listener is removed before stopping, so the stop does not call back into a finishing
        // activity. The explicit onClientDisconnected then clears the shared flags, so a later
        // home screen can open the car screens again.
        WEBLINK.getInstance().unregisterConnectionListener(this)
        if (WEBLINK.getInstance().isInitialized()) {
            WEBLINK.getInstance().stop()
            onClientDisconnected()
        }
        dialog?.dismiss()

        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // Only the coroutine is cancelled; tutorialPending stays true, so the step is rescheduled
        // in onResume.
        tutorialJob?.cancel()
        dialog?.dismiss()
        "pause".log()
    }

    override fun onResume() {
        super.onResume()

        if (tutorialPending) {
            showTutorial2()
        }

        // Refreshes the notification counter and asks the view model for a version check; a
        // positive answer arrives through needUpdateData and opens the force-update screen.
        launch {
            homeViewModel.loadCounterNotifWithProgress()
            homeViewModel.checkAppVersion("2.6.4")
        }
        // Restarts the five-second rating timer on every resume.
        refreshRating()
        // Covers a connection made while another screen was in front; the companion flags keep
        // this from opening the same screen twice.
        if (WEBLINK.getInstance().isInitialized && WEBLINK.getInstance().isConnectedToClient) {
            openWeblink()
        }

        // Re-checked on each resume so an accessory plugged in while the app was in the background
        // is noticed.
        checkUsbAccessory()
    }

    override fun onBackPressed() {
        // With one entry left, the pop returns to a tab screen that was added without a back-stack
        // entry, so the bar is shown again after a 200 ms delay.
        if (fragmentManager.backStackEntryCount == 1) {
            launch {
                delay(200)

                bottomNavigation.show()
            }
        }

        if (fragmentManager.backStackEntryCount > 0) {
            fragmentManager.popBackStack()
        } else {
            // With an empty back stack, a dialog is shown instead of finishing at once: the yes
            // label goes to the negative slot with FinishActivityListener, and the no label goes
            // to the positive slot with CloseDialogListener.
            buildAlertDialog {
                setIconRes(R.id.exitIcon)
                setMessage("Keluar dari aplikasi?")
                setNegativeButton(android.R.string.yes, FinishActivityListener(this@HomeActivity))
                setPositiveButton(android.R.string.no, CloseDialogListener)
            }.show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Results are forwarded to whichever fragment is in the container, so a fragment that
        // started an activity through this one still gets its result.
        val currentFragment = fragmentManager.findFragmentById(R.id.fragmentContainer)

        currentFragment?.onActivityResult(requestCode, resultCode, data)

        if (requestCode == this.requestCode && resultCode == Activity.RESULT_OK) {
            // Setting selectedItemId runs the bottom-bar listener, which performs the actual
            // navigation home.
            bottomNavigation.selectedItemId = R.id.menuHome
        }
    }

    /**
     * The toolbar's Up button behaves exactly like Back; every item is reported as handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The result also goes to the imported helper, aliased as onPermissionsResult because it
        // shares its name with this override.
        onPermissionsResult(this, requestCode, permissions, grantResults)
    }

    /**
     * The notification counter is reloaded on every call. A tag equal to currentFragmentTag does
     * nothing, and so does a tag not listed below. Tab screens pass false and get no back-stack
     * entry; detail screens are pushed and hide the bar until onBackPressed shows it again.
     */
    override fun navigate(navigator: NavigationEvent) {
        "Current tag $navigator.tag".log()

        launch {
            homeViewModel.loadCounterNotif()
        }

        if (currentFragmentTag != navigator.tag) {
            when (navigator.tag) {
                // The home tab shows the logo instead of the title and re-centres the logo after
                // layout.
                HomeFragment.tag -> {
                    replaceFragment(HomeFragment(), HomeFragment.tag, false)

                    imageViewToolbarHome.show()
                    textViewToolbarHome.hide()

                    scheduleToolbarIconAlign()
                }
                ContactUsFragment.tag -> {
                    replaceFragment(ContactUsFragment(), ContactUsFragment.tag, false)
                }
                LeaveMsgFragment.tag -> {
                    replaceFragment(LeaveMsgFragment.newInstance(), LeaveMsgFragment.tag)

                    bottomNavigation.hide()
                }
                WebFragment.className -> {
                    replaceFragment(WebFragment.newInstance(navigator.args), WebFragment.className)

                    bottomNavigation.hide()
                }
                FeedsFragmentContainer.tag -> {
                    replaceFragment(FeedsFragmentContainer.newInstance(navigator.args), FeedsFragmentContainer.tag)

                    bottomNavigation.hide()
                }
                FeedsDetailFragment.tag -> {
                    replaceFragment(FeedsDetailFragment.newInstance(navigator.args), FeedsDetailFragment.tag)

                    bottomNavigation.hide()
                }
                FeedsVideoFragment.tag -> {
                    replaceFragment(FeedsVideoFragment.newInstance(navigator.args), FeedsVideoFragment.tag)
                }
                NotificationContainerFragment.className -> {
                    replaceFragment(NotificationContainerFragment.newInstance(), NotificationContainerFragment.className, false)
                }
                NotLoggedInFragment.tag -> {
                    replaceFragment(NotLoggedInFragment.newInstance(), NotLoggedInFragment.tag, false)
                }
                ProfileFragment.tag -> {
                    replaceFragment(ProfileFragment.newInstance(), ProfileFragment.tag, false)
                }
                ProfileNotLoggedInFragment.tag -> {
                    replaceFragment(ProfileNotLoggedInFragment.newInstance(), ProfileNotLoggedInFragment.tag, false)
                }
                EditProfileFragment.tag -> {
                    replaceFragment(EditProfileFragment.newInstance(), EditProfileFragment.tag)

                    bottomNavigation.hide()
                }
                "loginTag" -> {
                    showLoginDialog()
                }
            }
        }

    }

    /**
     * The title is set while hidden; updateToolbar(true) lays it out and then shows it.
     */
    override fun setToolbarTitleRes(titleRes: Int) {
        textViewToolbarHome.hide()
        textViewToolbarHome.setTextRes(titleRes)
        imageViewToolbarHome.hide()

        updateToolbar(true)
    }

    override fun setToolbarTitle(title: String) {
        textViewToolbarHome.hide()
        textViewToolbarHome.text = title
        imageViewToolbarHome.hide()

        updateToolbar(true)
    }

    /**
     * Chains the tutorial: closing step 1 schedules step 2, the step 2 result calls
     * showLoadingEvent, and step 3 opens the vehicle tutorial URL. Other tags are ignored.
     */
    override fun onTagSelected(tag: String?) {
        "Tag tutorial -> $tag".log()
        when (tag) {
            "tutorial_1" ->
                showTutorial2()
            "tutorial_2" ->
                homeViewModel.showLoadingEvent()
            "tutorial_3" ->
                NavigationUtils.openUrl(this,"sellara://vehicletutorial")
        }
    }

    override fun onClientConnected() {
        openWeblink()
    }

    override fun onClientDisconnected() {
        // Clearing both flags lets the next connection open the sign-in or car menu again.
        weblinkOpened = false
        carMenuOpened = false
    }

    /** A session change runs openWeblink too: home is not resumed while the phone's own sign-in covers it. */
    private val sessionListener = android.content.SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> if (weblinkOpened && !isDestroyed) openWeblink() }

    /** Signed out, the car sign-in first; then, once signed in, the car menu. */
    private fun openWeblink() {
        // Example: a client connects while signed out, so weblinkOpened becomes true and the
        // sign-in opens. The sign-in changes the session, so sessionListener runs this again, and
        // now the second branch opens MenuActivity and sets carMenuOpened, so later calls do
        // nothing until a disconnect.
        if (!weblinkOpened && !unnamed.CachePrefs.isLoggedIn()) {
            weblinkOpened = true
            NavigationUtils.openUrl(this,"sellara://weblink")
        } else if (unnamed.CachePrefs.isLoggedIn() && !carMenuOpened) {
            weblinkOpened = true
            carMenuOpened = true
            startActivity(Intent(this, id.co.sellara.mitsubishimotors.weblink.activity.MenuActivity::class.java))
        }
    }


    /**
     * The first screen is placed without a back-stack entry, so Back from it reaches the exit
     * dialog.
     */
    private fun showHomeFragment() {
        val transaction = fragmentManager.beginTransaction()
        transaction.replace(R.id.fragmentContainer, HomeFragment(), HomeFragment.tag)
        currentFragmentTag = HomeFragment.tag
        transaction.commit()
    }

    /**
     * Observers are attached before loadUserProfile, so its result is delivered to them.
     */
    private fun observeViewModel() {
        homeViewModel.vehicleCreateData.observe(this, Observer {
            onLoggedInChanged(it)
        })

        homeViewModel.profileData.observe(this, Observer {
            onProfileUpdated(it)
        })

        homeViewModel.loadUserProfile()
    }

    private fun onLoggedInChanged(isLoggedIn: Boolean) {
        // A true value selects the profile tab, and the selection runs the bottom-bar listener.
        if (isLoggedIn) {
            bottomNavigation.selectedItemId = R.id.menuProfile
        }
    }

    private fun onProfileUpdated(profileData: ProfileModel.Data) {
        launch {
            syncProfile(profileData)

        }
    }

    /**
     * One PopUpDialog instance serves every emission; its arguments are replaced with the new data
     * before each show.
     */
    private fun showPopUpPromo(){
        val popUpDialog = PopUpDialog()

        homeViewModel.popUpData.observe(this, Observer {
            logEvent("Pop Up Tracking", PromoLogEventSetter::addPromoEvents)
            popUpDialog.apply {
                val bundle = bundleOf("data" to it)
                arguments = bundle
                show(supportFragmentManager,"popup")
            }
        })


        // The URI's "type" query parameter, or null when the intent has no URI or parameter,
        // selects which pop-up promo is requested.
        launch {
            val data = intent.data
            val type = data?.getQueryParameter("type")
            homeViewModel.getPopUpPromo(type)

        }


    }

    /**
     * Kept in dialog so lifecycle callbacks can dismiss it. It is not cancelable, so only one of
     * its three buttons closes it, and each button is wired to an action object built with this
     * activity.
     */
    private fun showRatingDialog(){
        logEvent("Pop Up Tracking", RateAppLogEventSetter::addRateAppEvents)
        dialog = buildAlertDialog {
            setTitle("Rate this app")
            setMessage("Apakah Aplikasi kita membantu Anda? Bersediakah Anda meluangkan waktu untuk memberikan penilaian?")
            setNeutralText("Nanti", RateDialogDismissAction(this@HomeActivity))
            setNegativeText("Rating sekarang", RateDialogMarketAction(this@HomeActivity))
            setPositiveText("Tidak", RateDialogCancelAction(this@HomeActivity))
            setCancelable(false)
        }.show()
    }

    /**
     * The id is only logged: fetch is called once on its own and again for the log line, and both
     * the pre- and post-callbacks are empty.
     */
    private fun trackAdvertisingId(
    ) {
        launchWithCallbacks(
            lifecycleScope,
            {},
            {
                try {
                    AdvertisingIdHelper.fetch(this@HomeActivity)
                    "cek AdvertisingIdClient = ${AdvertisingIdHelper.fetch(this@HomeActivity)}".log()
                } catch (e: Exception) {
                    "cek AdvertisingIdClient error = ${e}".log()

                }
            },
            {}
        )
    }

    /**
     * Launches one coroutine in scope and hands the three callbacks to executeAsyncTaskCoroutine;
     * note that the post callback is passed before the background one. The returned Job lets the
     * caller cancel the whole sequence.
     */
    fun <R> launchWithCallbacks(scope: CoroutineScope, onPreExecute: () -> Unit, doInBackground: () -> R, onPostExecute: (R) -> Unit): Job {
        return scope.launch {
            executeAsyncTaskCoroutine(onPreExecute, onPostExecute, doInBackground)
        }
    }

    /**
     * The dialog shows only if the timer survives five seconds and the view model reports a
     * session at that moment.
     */
    private fun setupRating() {
        ratingJob?.cancel()
        ratingJob = launch {
            delay(5000)
            if (homeViewModel.hasSession()) {
                showRatingDialog()
            }
        }
    }

    private fun refreshRating() {
        setupRating()
    }

    /**
     * The pending flag is raised before the 200 ms wait, so a pause that cancels tutorialJob
     * leaves it set for onResume.
     */
    private fun showTutorial2() {
        tutorialPending = true
        tutorialJob = launch {
            val delay = 200L
            delay(delay)

            // Child 0 of the bottom bar is its menu view, and child 4 of that is the fifth item's
            // button, which the tutorial highlights.
            val menuButton = (bottomNavigation.getChildAt(0) as BottomNavigationMenuView).getChildAt(4)
            menuButton.post {
                // Showing a DialogFragment after state is saved would throw, so the dialog is
                // skipped and tutorialPending stays true for the next resume.
                if (supportFragmentManager.isStateSaved) return@post
                tutorialPending = false
                val text = listOf("Mira. Kamu bisa tanyakan apa saja seputar produk kami.")

                val dialogTutorialFragment = DialogTutorial.newInstance(null, menuButton, text.toTypedArray(), "tutorial_2", true, true, false, false)
                dialogTutorialFragment.show(supportFragmentManager, "tutorial_2")
            }
        }

    }

    /**
     * Applies only when signed out. A "firstLaunch" type opens the sign-in; a "loginDismiss"
     * welcome type goes to the home tab instead. Otherwise the sign-in opens only when the URI has
     * no type, so a typed deep link such as a banner is left to its own handler.
     */
    private fun checkLoginRedirect() {
        if (!homeViewModel.isUserLoggedIn()) {
            val data = intent.data
            if (data?.getQueryParameter("type") == "firstLaunch") {
                NavigationUtils.openUrl(this,"sellara://login")
            }
                else if (intent.getStringExtra("Welcome_note_type") == "loginDismiss") {
                attachNavigator(NavigationEvent(HomeFragment.tag))
            }
            else {
                val data = intent.data

                val type = data?.getQueryParameter("type")

                if (type.isNullOrEmpty()) {
                    NavigationUtils.openUrl(this,"sellara://login")
                }


            }
        }
    }


    /**
     * The yes label goes to the negative slot and opens profile editing; the no label is wired to
     * DefaultScreenDialogListener.
     */
    private fun showProfileIncompleteDialog() {
        buildAlertDialog {
            setMessage("Profile Anda belum lengkap, lengkapi sekarang?")
            setNegativeButton(android.R.string.yes, EditProfileDialogListener(this@HomeActivity))
            setPositiveButton(android.R.string.no, DefaultScreenDialogListener(this@HomeActivity))
        }.show()
    }

    private fun observeBanners() {
        homeViewModel.promoBannerData.observe(this, Observer {
            showBanner(it)
        })
    }

    /**
     * Each promo banner emission pushes a PromoDetailFragment onto the back stack and hides the
     * bar. Back then pops it and, at one entry, shows the bar again.
     */
    private fun showBanner(data: BannerModel.Data?) {
        val transaction = fragmentManager.beginTransaction()

        textViewToolbarHome.setTextRes(R.id.ktbPromo)

        // The banner's id from the launching URI, or "" when absent.
        val id = intent.data?.getQueryParameter("id") ?: ""

        transaction.replace(R.id.fragmentContainer, PromoDetailFragment.newInstance(data, id), PromoDetailFragment.getTag())
        transaction.addToBackStack(PromoDetailFragment.getTag())

        currentFragmentTag = PromoDetailFragment.getTag()

        bottomNavigation.hide()

        transaction.commit()
    }

    /**
     * Returns true for every item, so the tapped item is drawn as selected even when only a dialog
     * opens. Notification, profile and chat depend on sign-in; chat also needs a complete profile.
     * Any unlisted item shows the feature-unavailable alert.
     */
    private fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuHome ->
                attachNavigator(NavigationEvent(HomeFragment.tag))
            R.id.menuContact ->
                attachNavigator(NavigationEvent(ContactUsFragment.tag))
            R.id.menuNotification -> {
                if (homeViewModel.isUserLoggedIn()) {
                    attachNavigator(NavigationEvent(NotificationContainerFragment.className))
                } else {
                    attachNavigator(NavigationEvent(NotLoggedInFragment.tag))
                }
            }
            R.id.menuProfile -> {
                if (homeViewModel.isUserLoggedIn()) {
                    attachNavigator(NavigationEvent(ProfileFragment.tag))
                } else {
                    attachNavigator(NavigationEvent(ProfileNotLoggedInFragment.tag))
                }
            }
            R.id.menuChat -> {
                if (homeViewModel.isUserLoggedIn()) {
                    if (homeViewModel.isProfileComplete()) {
                        NavigationUtils.openUrl(this,"sellara://chatbot")
                    } else {
                        showProfileIncompleteDialog()
                    }
                } else {
                    showLoginDialog()
                }
            }
            else ->
                showMenuDialog()
        }
        return true
    }

    /**
     * Signed in, the notification container is pushed onto the back stack with the payload naming
     * which tab to open.
     */
    private fun openNotificationTab( payload: String) {
        "data url cek 2 = $payload".log()
        if (homeViewModel.isUserLoggedIn()) {
            replaceFragment(NotificationContainerFragment.newInstance(bundleOf("data_payload" to payload)), NotificationContainerFragment.className)
        } else {
            attachNavigator(NavigationEvent(NotLoggedInFragment.tag))
        }
        // This selection runs the item listener too, but currentFragmentTag already holds the
        // notification tag, so navigate's tag check leaves the fragment just added in place.
        bottomNavigation.selectedItemId = R.id.menuNotification
    }

    private fun observeForceUpdate() {
        homeViewModel.needUpdateData.observe(this, Observer {
            openForceUpdate(it)
        })
    }

    private fun openForceUpdate(it: Boolean) {
        // Only true opens the force-update screen; false is ignored.
        if (it == true) {
            ActivityNavigator.start(this@HomeActivity, ForceUpdateActivity::class.java)
        }
    }

    private fun checkUsbAccessory() {
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        // When no accessory is attached, the list is null, the flag is cleared so a later
        // attachment can open the screen again, and the method returns.
        val accessoryList = usbManager.accessoryList ?: return run { usbOpened = false }

        // An accessory matches only when manufacturer, model and description all equal the
        // expected values after lower-casing with the default locale; a null description never
        // matches.
        for (accessory in accessoryList) {
            if (accessory.manufacturer.toLowerCase(Locale.getDefault()) != "com.jvckenwood") {
                continue
            }

            if (accessory.model.toLowerCase(Locale.getDefault()) != "mmlink") {
                continue
            }

            if (accessory.description?.toLowerCase(Locale.getDefault()) != "mmlink") {
                continue
            }

            // Opens the accessory screen once per attachment; later resumes with the same
            // accessory only find the flag already set.
            if (!usbOpened) NavigationUtils.openUrl(this,"sellara://kenwood")
            usbOpened = true
            break
        }
    }


    /**
     * Reacts to three URI hosts: community starts deep-link navigation with the "path" parameter,
     * rv-preorder loads mini-loyalty data after 300 ms, and profile selects the profile tab.
     * Query, host and path are then passed to handleUrl when present.
     */
    private fun handleDeeplink() {
        val data = intent.data

        data?.let {
            if (it.host == "community") {
                val name = it.getQueryParameter("path")
                launch {
                    deeplinkNavigationCoroutine(name, this@HomeActivity)

                    "Deep Nav".log()
                }
            }
            if (it.host == "rv-preorder") {
                launch {
                    delay(300)
                    homeViewModel.loadMiniLoyaltyDirect()

                }
            }
            if(it.host == "profile"){
                bottomNavigation.selectedItemId = R.id.menuProfile
            }
            ("cek payload deplink = host -> ${it.host} , path -> ${it.path} , query -> ${it.getQueryParameter("track_login")}" +
                    "data all -> ${data}").log()
            it.query?.let { query -> handleUrl(query) }
            it.host?.let { host -> handleUrl(host) }
            it.path?.let { path -> handleUrl(path) }


        }


    }

    /**
     * The yes label is wired to LoginNavigationListener in the negative slot; the no label only
     * dismisses.
     */
    private fun showLoginDialog() {
        buildAlertDialog {
            setIconRes(R.id.loginIcon)
            setMessage("Anda belum login, login sekarang?")
            setNegativeButton(android.R.string.yes, LoginNavigationListener(this@HomeActivity))
            setPositiveButton(android.R.string.no, DismissDialogListener)
        }.show()
    }

    private fun registerBackStackListener() {
        fragmentManager.addOnBackStackChangedListener { onBackStackChanged() }
    }

    /**
     * The tag is read back from the fragment actually in the container, or "" when it is empty.
     * This corrects currentFragmentTag after a pop, when it would otherwise still name the popped
     * screen.
     */
    private fun onBackStackChanged() {
        val currentFragment: Fragment? = fragmentManager.findFragmentById(R.id.fragmentContainer)

        currentFragmentTag = currentFragment?.tag ?: ""

        "currentFragment $currentFragmentTag".log()

        if (currentFragmentTag == HomeFragment.tag) {
            imageViewToolbarHome.show()
            textViewToolbarHome.hide()

            scheduleToolbarIconAlign()
        }

        updateToolbar()
    }

    private fun showMenuDialog() {
        alert(FeatureUnavailableAlert).show()
    }

    /**
     * Only two welcome types request a note, and only when a session token exists. The observer is
     * registered in every case, so notes emitted for any reason are shown.
     */
    private fun handleWelcomeNote() {
        if (intent.getBooleanExtra("Welcome_note", false)) {
            val type = intent.getStringExtra("Welcome_note_type")
            if (type != null) {
                when (type) {
                    "After-Registration" -> {
                        val sessionToken = UserSession.instance.sessionToken
                        sessionToken?.let {
                            homeViewModel.showWelcomeNote(type, sessionToken)
                        }
                    }
                    "After-Warranty-Activation" -> {
                        val sessionToken = UserSession.instance.sessionToken
                        sessionToken?.let {
                            homeViewModel.showWelcomeNote(type, sessionToken)
                        }
                    }
                    else -> {
                        "unknown".log()
                    }
                }
            }
        }

        homeViewModel.welcomeNotesData.observe(this, Observer {
            showWelcomeDialog(it)
        })
    }

    private fun showWelcomeDialog(urlList: List<WelcomeNoteModel>) {
        // Inflated without a parent because AlertDialog.Builder supplies the window; the close
        // icon dismisses this dialog through DismissDialogOnClick.
        val dialog = LayoutInflater.from(this).inflate(R.layout.welcomeNoteDialog, null)
        val welcomeDialog = AlertDialog.Builder(this)
            .setView(dialog)
            .show()

        dialog.findViewById<ImageView>(R.id.ivClose).setOnClickListener(DismissDialogOnClick(welcomeDialog))

        val webView = dialog.findViewById<WebView>(R.id.webView)

        // JavaScript is needed because PromoWebViewClient can inject a style sheet through a
        // javascript: URL built by getBase64.
        webView.settings.apply {
            javaScriptEnabled = true
            defaultTextEncodingName = "utf-8"
        }

        webView.webViewClient = PromoWebViewClient(webView, this)

        launch {
            webView.loadWelcomeNote(urlList)
        }

        // The first dismissal either handles a pending notification (community launch) or asks for
        // a profile check; later dismissals only repeat the community handling.
        welcomeDialog.setOnDismissListener {
            if (firstResume) {
                if (openedFromCommunity) {
                    handleOpenNotification()
                } else {
                    homeViewModel.checkProfileUpdate()
                }

                firstResume = false
            } else {
                if (openedFromCommunity) {
                    handleOpenNotification()
                }
            }
        }

        logEvent("Welcome Note", WelcomeNoteLogEvent(this))

    }

    /**
     * On the five tab screens the title is centred after layout; on any other screen it is
     * left-aligned with no margin. The true argument, passed by both setToolbarTitle methods,
     * makes the title visible at the end.
     */
    fun updateToolbar(isFromTutorial: Boolean = false) {
        if (currentFragmentTag != NotificationContainerFragment.className &&
            currentFragmentTag != ProfileFragment.tag &&
            currentFragmentTag != ContactUsFragment.tag &&
            currentFragmentTag != NotLoggedInFragment.tag &&
            currentFragmentTag != ProfileNotLoggedInFragment.tag) {

            val layoutParams = textViewToolbarHome.layoutParams as RelativeLayout.LayoutParams
            layoutParams.run {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                leftMargin = 0
            }

            textViewToolbarHome.layoutParams = layoutParams
        } else {
            toolbarLayout.post {
                alignToolbarIconPosted()
            }
        }

        if (isFromTutorial) {
            textViewToolbarHome.show()
        }
    }

    /**
     * Posting twice, once on the layout and once on the title, delays the alignment until the new
     * title has been measured, so its width is not zero.
     */
    private fun alignToolbarIconPosted() {
        textViewToolbarHome.post {
            alignToolbarIcon()
        }
    }

    // Centers the title by margin while the toolbar is narrower than the screen
    private fun alignToolbarIcon() {
        // A toolbar narrower than the screen is centred by margin against the full screen width; a
        // full-width toolbar uses the CENTER_IN_PARENT rule.
        if (resources.displayMetrics.widthPixels != toolbarLayout.width) {
            val width = textViewToolbarHome.width

            val layoutParams = textViewToolbarHome.layoutParams as RelativeLayout.LayoutParams
            layoutParams.run {
                addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                leftMargin = homeViewModel.calculateMarginCenter(resources.displayMetrics.widthPixels, width)
            }

            textViewToolbarHome.layoutParams = layoutParams
        } else {
            val layoutParams = textViewToolbarHome.layoutParams as RelativeLayout.LayoutParams
            layoutParams.run {
                // The left rule is removed first because RelativeLayout would otherwise combine it
                // with centring.
                removeRule(RelativeLayout.ALIGN_PARENT_LEFT)
                addRule(RelativeLayout.CENTER_IN_PARENT)
                leftMargin = 0
            }

            textViewToolbarHome.layoutParams = layoutParams
        }
    }

    /**
     * Posted so the logo has been measured before its width is used.
     */
    private fun scheduleToolbarIconAlign() {
        imageViewToolbarHome.post {
            alignToolbarIconNow()
        }
    }

    private fun alignToolbarIconNow() {
        val layoutParams = imageViewToolbarHome.layoutParams as RelativeLayout.LayoutParams
        // The left margin comes from the view model, given the screen width and the logo width.
        layoutParams.leftMargin = homeViewModel.calculateMarginCenter(resources.displayMetrics.widthPixels, imageViewToolbarHome.width)

        imageViewToolbarHome.layoutParams = layoutParams
    }

    /**
     * After two seconds it requests the seven-day pop-up and only then starts observing its data.
     */
    private fun observeSevenDaysPopUp(){
        launch {
            delay(2000)
            homeViewModel.loadPopUpSevenDays()
            homeViewModel.popUpSevenDaysData.observe(this@HomeActivity, PopUpSevenDayObserver(this@HomeActivity))
        }
    }

    private fun observeWarrantyPopUp(){
        launch {
            delay(1500)
            // Warranty results are observed only after a 1.5-second delay; nothing here requests
            // them.
            homeViewModel.warrantyData.observe(this@HomeActivity, WarrantyResultObserver(this@HomeActivity))
        }
    }

    private fun observeUnreadCount() {
        // The badge is attached to the second bottom-bar item, and its count follows unread_all
        // from each notification update.
        val menuItem = (bottomNavigation.getChildAt(0) as BottomNavigationMenuView).getChildAt(1)

        val badge = BadgeBuilder(this).attach(menuItem)
        badge.setOffset(12f, 5f, true)

        homeViewModel.notificationData.observe(this, Observer {
            badge.setCount(it.unread_all)
        })
    }

    /**
     * The tag is recorded before the commit takes effect, and commit is asynchronous, so navigate
     * compares against the requested screen rather than the one shown. onBackStackChanged later
     * restores the tag from the container.
     */
    fun replaceFragment(fragment: BaseFragment, tag: String, toBackStack: Boolean = true) {
        val transaction = fragmentManager.beginTransaction()
        currentFragmentTag = tag
        transaction.replace(R.id.fragmentContainer, fragment, tag)
        if (toBackStack) {
            transaction.addToBackStack(tag)
        }
        transaction.commit()
    }

    private fun setupBottomNavigation() {
        // A null tint list keeps each menu icon's own colours.
        bottomNavigation.itemIconTintList = null
        bottomNavigation.setOnNavigationItemSelectedListener {
            onNavigationItemSelected(it)
        }
    }

    /**
     * Runs from onCreate and again from each welcome-note dismissal. The extra is logged first in
     * either case.
     */
    private fun handleOpenNotification() {
        intent.getStringExtra("open_notification")?.let {
            handleUrl(it)
        }


        // A community launch opens the community page after 300 ms, whatever the extra holds.
        if (openedFromCommunity) {
            launch {
                delay(300)
                homeViewModel.openCommunity("")

            }
        } else {
            intent.getStringExtra("open_notification")?.let {
                // Only exact strings match: the three plain forms all open the promo tab, and any
                // other value opens nothing.
                when (it) {
                    "sellara://notification" ->
                        openNotificationTab("promo")
                    "sellara://notification/" ->
                        openNotificationTab("promo")
                    "sellara://notification/promo" ->
                        openNotificationTab("promo")
                    "sellara://notification/community" ->
                        openNotificationTab("community")
                    "sellara://notification/reminder" ->
                        openNotificationTab("reminder")
                    "sellara://notification/order" ->
                        openNotificationTab("order")

                }
            }
        }

    }

    /**
     * Acts only on a URI whose type is "banner". The observer opens a "webview" banner's link in a
     * web activity and passes every other banner to setPromoBanner; a null emission is ignored.
     */
    private fun handleBannerDeeplink() {
        val data = intent.data
        val type = data?.getQueryParameter("type")

        if (type == "banner") {
            val id = intent.data?.getQueryParameter("id") ?: ""

            // The banner is loaded only when the id parameter is a decimal integer; an absent
            // parameter gives "" and loads nothing.
            id.toIntOrNull()?.let { homeViewModel.loadBannerPromoById(it) }
            "cek id banner = $id".log()
            homeViewModel.bannerData.observe(this, Observer {
                if (it != null) {
                    if(it.action == "webview"){
                        "cek webview click = ${it.webview_link}".log()
                        // Links containing that marker open in WebViewActivityV3; other links open
                        // in WebViewActivity. Both get an empty title.
                        if(it.webview_link?.contains("webview_no_scroll_version") == true){
                            "cek webview click quest ".log()
                            it.webview_link?.let { link ->
                                handleUrl(link)
                                val bundle = bundleOf(WebFragment.titleKey to "", WebFragment.urlKey to link)
                                val webIntent = ActivityNavigator.createIntent(this@HomeActivity, WebViewActivityV3::class.java)
                                webIntent.putExtras(bundle)
                                startActivity(webIntent)
                            }
                        }
                        else{
                            "cek webview click not quest ".log()
                            it.webview_link?.let { link ->
                                handleUrl(link)
                                val bundle = bundleOf(WebFragment.titleKey to "", WebFragment.urlKey to link)
                                val webIntent = ActivityNavigator.createIntent(this@HomeActivity, WebViewActivity::class.java)
                                webIntent.putExtras(bundle)
                                startActivity(webIntent)
                            }
                        }
                    }
                    else{
                        homeViewModel.setPromoBanner(it)
                    }
                }
            })
        }
    }

    private fun initWeblink() {
        // Runs only while the WEBLINK singleton is not initialized, so a second home screen does
        // not register its listeners twice.
        if (!WEBLINK.getInstance().isInitialized) {
            WEBLINK.getInstance().init(this, 3)
            WEBLINK.getInstance().registerConnectionListener(this)
            // Session changes call back into openWeblink through sessionListener, so a sign-in
            // completed on the phone advances the car screens.
            unnamed.CacheStore.listen(sessionListener)
            WEBLINK.getInstance().start()
        }
    }

    /** The style sheet as a javascript: URL that adds it to the loaded page (PromoWebViewClient loads it). */
    fun getBase64(): String {
        // Returns "" when assets are unavailable. The asset is read in one call into a buffer
        // sized by available().
        assets?.open("style.css")?.let {
            val buffer = ByteArray(it.available())
            it.read(buffer)
            it.close()

            return (
                "javascript:(function() {" +
                    "var parent = document.getElementsByTagName('head').item(0);" +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css';" +
                    "style.innerHTML = window.atob('" + Base64.encodeToString(buffer, Base64.NO_WRAP) + "');" +
                    "parent.appendChild(style)" +
                    "})()"
                )
        }
        return ""
    }

    /** Records a link the user follows or the screen is opened with (logged; nothing else reads it). */
    fun handleUrl(url: String) {
        "handleUrl $url".log()
    }

    /**
     * Link clicks take the same path as every other URL here.
     */
    fun onUrlClicked(url: String) = handleUrl(url)

    /** The rating dialog's actions report to the home view model. */
    val viewModel: HomeScreenViewModel get() = homeViewModel

    /** DeeplinkNavigationCoroutine opens the promo banner or a community page through these. */
    internal val viewModelHolder: HomeActivity get() = this

    /**
     * Loads the promo banner; its result arrives through promoBannerData and opens
     * PromoDetailFragment.
     */
    internal fun promoBanner() = homeViewModel.loadBannerPromo()

    internal fun openCommunityDetail(path: String) = trackOrderViewModel.openCommunityDetail(path)

    companion object {
        /** The car screens open once a connection (or attached accessory), not again on each resume nor from a second home. */
        private var weblinkOpened = false
        // Set once the car menu opens; onClientDisconnected clears it together with weblinkOpened.
        private var carMenuOpened = false
        // Cleared only when no accessory is attached, so the accessory screen opens once per
        // attachment.
        private var usbOpened = false
    }
}
