/*
 * Hosts a home screen whose bottom navigation bar swaps fragments in one container and, when a
 * feature flag is on, walks the user through a chain of tutorial dialogs anchored on bottom-bar
 * items. Tab taps become NavigationEvents passed to navigate, which maps each tag to a fragment
 * and, through showFragment, either replaces the container in place or pushes a back-stack entry
 * and hides the bar. currentFragmentTag is the shared state: it is set on every switch, checked to
 * skip repeat navigation, and re-read from the container after back presses. Tutorials start from
 * onResume after a delay and advance through onTagSelected callbacks from the dialogs.
 */
package id.co.sellara.mitsubishimotors.features.home.tutorial

import android.app.Activity
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import com.google.android.material.bottomnavigation.BottomNavigationView
import id.co.sellara.mitsubishimotors.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseFragment
import unnamed.BaseWebViewFragment
import unnamed.DialogTutorial
import unnamed.EditProfileFragment
import unnamed.FeatureFlags
import unnamed.FeedsDetailFragment
import unnamed.FeedsFragmentContainer
import unnamed.FeedsVideoFragment
import unnamed.HomeDashboardFragment
import unnamed.HomeFragment
import unnamed.HomeTutorialFragment
import unnamed.HomeScreenViewModel
import unnamed.LeaveMsgFragment
import unnamed.Logger
import unnamed.NavigationEvent
import unnamed.NavigationRouter
import unnamed.NavigatorActivity
import unnamed.NotLoggedInFragment
import unnamed.NotificationContainerFragment
import unnamed.ProfileFragment
import unnamed.ProfileNotLoggedInFragment
import unnamed.ToolbarHost
import unnamed.hide
import unnamed.newInstance
import unnamed.openDeepLink
import unnamed.show

class DummyHomeActivity : NavigatorActivity(), ToolbarHost, DialogTutorial.ResultListener {

    /**
     * Holds only the delayed job started by showTutorialSection, so onPause and a repeated
     * onResume can cancel it; the coroutines launched in showTutorialOne and showTutorialTwo are
     * not kept here.
     */
    private var tutorialJob: Job? = null

    private val homeViewModel: HomeScreenViewModel by viewModel()

    private val router: NavigationRouter by inject()

    /**
     * Must be set before it is read: showHomeFragment assigns it in onCreate before the check that
     * follows, and every showFragment call and back press updates it.
     */
    lateinit var currentFragmentTag: String

    /**
     * The same manager the tutorial dialogs are shown on, captured once when the activity is
     * constructed.
     */
    private val fragmentManager = supportFragmentManager

    /**
     * Read from the launching intent, false when the extra is absent, and passed to the router on
     * each back press.
     */
    private var fromCommunityWebview = false

    companion object {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set first, because every findViewById below and the fragment
        // container depend on it.
        setContentView(R.layout.fragment_layout)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar_home))

        fromCommunityWebview = intent.getBooleanExtra("community_webview", false)

        // Commits the first fragment and sets currentFragmentTag, which the next line reads.
        showHomeFragment()
        if (currentFragmentTag == HomeDashboardFragment.tag) {
            findViewById<ImageView>(R.id.image_view_toolbar_home).show()
            showToolbarImage()
        }
        setToolbarVisible(false)

        setupBottomNavigation()
    }

    private fun setupBottomNavigation() {
        val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation_home)
        // A null tint list lets the Material bar draw each icon in its own colours instead of
        // tinting them.
        bottomNav.itemIconTintList = null
        bottomNav.setOnNavigationItemSelectedListener { item ->
            when(item.itemId) {
                R.id.menu_home -> { // Home
                    navigateTo(NavigationEvent(HomeTutorialFragment.tag))
                }
                R.id.menu_feed -> {
                    navigateTo(NavigationEvent(FeedsDetailFragment.tag))
                }
                R.id.menu_notification -> {
                    // The login state is checked on each tap, so the same tab can lead to a
                    // different fragment after the user logs in or out.
                    if (homeViewModel.isUserLoggedIn()) {
                        navigateTo(NavigationEvent(NotificationContainerFragment.className))
                    } else {
                        navigateTo(NavigationEvent(NotLoggedInFragment.tag))
                    }
                }
                R.id.menu_profile -> { // Profile
                    if (homeViewModel.isUserLoggedIn()) {
                        navigateTo(NavigationEvent(ProfileFragment.tag))
                    } else {
                        navigateTo(NavigationEvent(ProfileNotLoggedInFragment.tag))
                    }
                }
                R.id.menu_chatbot -> { // Chatbot
                    if (homeViewModel.isUserLoggedIn()) {
                        openDeepLink("sellara://chatbot")
                    } else {
                        onLoginRequested()
                    }
                }
                else -> {
                    onProfileRequested()
                }
            }
            // Returning true from every branch tells the bar to show the tapped item as selected,
            // including the chatbot and fallback branches that change no fragment.
            true
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the tutorial countdown restarts each time the screen returns to
        // the foreground.
        showTutorialSection()
    }

    override fun onPause() {
        // Pausing before the 1500 ms delay in showTutorialSection ends stops the first tutorial
        // from opening on a hidden screen.
        tutorialJob?.cancel()
        super.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Writes one fixed key/value pair ahead of the framework's own state, so the saved bundle
        // is never empty.
        outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE")
        super.onSaveInstanceState(outState)
    }

    override fun setToolbarTitleRes(titleRes: Int) {
        // Hides the centred logo image and shows the toolbar, the reverse of what onCreate and the
        // home branch of navigate do.
        findViewById<ImageView>(R.id.image_view_toolbar_home).hide()
        setToolbarVisible(true)
    }

    private fun onLoginRequested() {
    }

    override fun setToolbarTitle(title: String) {
        findViewById<ImageView>(R.id.image_view_toolbar_home).hide()
        setToolbarVisible(true)
    }

    /**
     * Called by DialogTutorial with the tag it was shown under; a null tag or any tag not listed
     * below does nothing.
     */
    override fun onTagSelected(tag: String?) {
        Logger.log("Tag tutorial -> $tag")
        when(tag){
            "tutorial_1" -> {
                // Chains the tutorials: closing the first dialog opens the second one.
                showTutorialTwo()
            }
            "tutorial_2" -> {
                homeViewModel.clearPromoShown()
            }
            "tutorial_3" -> {
                openDeepLink("sellara://vehicletutorial")
            }
        }
    }

    override fun onBackPressed() {
        setResult(Activity.RESULT_OK)
        super.onBackPressed()
        // Reads the fragment now in the container after super.onBackPressed has popped it, so
        // later navigate calls compare against the screen actually shown.
        fragmentManager.findFragmentById(R.id.frame_container)?.tag?.let { currentFragmentTag = it }
        // Detail screens pushed with a back-stack entry hide the bar; e.g. home, then EditProfile
        // (one entry, bar hidden), then back leaves zero entries and the bar is shown again.
        if (fragmentManager.backStackEntryCount == 0) {
            findViewById<BottomNavigationView>(R.id.bottom_navigation_home).show()
        }
        // The result is set before super.onBackPressed(), and the tracking event fires on every
        // back press, including ones that only pop a fragment.
        router.navigateToHomeShowWelcomeNote(this, "After-Registration", fromCommunityWebview)
    }

    private fun showToolbarImage() {
        // Posting waits until the image has been laid out, so width is measured rather than zero
        // when the margin is computed.
        findViewById<ImageView>(R.id.image_view_toolbar_home).post {
            val toolbarImage = findViewById<ImageView>(R.id.image_view_toolbar_home)
            val layoutParams = toolbarImage.layoutParams as RelativeLayout.LayoutParams
            // The margin comes from the screen width in pixels and the image width, both passed to
            // the view model.
            layoutParams.leftMargin = homeViewModel.calculateMarginCenter(resources.displayMetrics.widthPixels, findViewById<ImageView>(R.id.image_view_toolbar_home).width)
            toolbarImage.layoutParams = layoutParams
        }
    }

    private fun showTutorialOne() {
        launch {
            val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation_home)
            // Anchors the dialog on the third item view inside the bar's menu view; the index
            // follows the child order of BottomNavigationMenuView, so reordering the menu moves
            // the anchor.
            val profileItem = bottomNav.getChildAt(0)
                .let { it as BottomNavigationMenuView }
                .getChildAt(2)

            // Posted so the anchor item has its final position on screen before the dialog
            // measures it.
            profileItem.post {
                DialogTutorial.newInstance(
                    null,
                    profileItem,
                    listOf("Lengkapi profil diri dan data kendaraan Anda").toTypedArray(),
                    "tutorial_1",
                    true,
                    true,
                    false,
                    true
                ).show(supportFragmentManager, "tutorial_1")
            }
        }
    }

    /**
     * Shown 200 ms after the first dialog reports back, anchored on the fifth item view of the
     * bar.
     */
    private fun showTutorialTwo() {
        launch {
            delay(200L)
            val bottomNav = findViewById<BottomNavigationView>(R.id.bottom_navigation_home)
            val chatbotItem = bottomNav.getChildAt(0)
                .let { it as BottomNavigationMenuView }
                .getChildAt(4)

            chatbotItem.post {
                DialogTutorial.newInstance(
                    null,
                    chatbotItem,
                    listOf("Mira. Kamu bisa tanyakan apa saja seputar produk kami.").toTypedArray(),
                    "tutorial_2",
                    true,
                    true,
                    false,
                    false
                ).show(supportFragmentManager, "tutorial_2")
            }
        }
    }

    private fun showTutorialSection() {
        // With the flag off, no tutorial job is started at all.
        if (FeatureFlags.isEnabled()) {
            // Cancelling first keeps at most one pending countdown when onResume runs twice in a
            // row.
            tutorialJob?.cancel()
            tutorialJob = launch {
                delay(1500L)
                // After 1500 ms the first dialog is shown only if the view model reports the
                // welcome as already shown; otherwise nothing happens until the next resume.
                if (homeViewModel.isWelcomeShown()) {
                    homeViewModel.showLoadingEvent()
                    showTutorialOne()
                }
            }
        }
    }

    override fun navigate(navigator: NavigationEvent) {
        // Navigating to the tag already on screen is a no-op, so tapping the current tab does not
        // rebuild its fragment.
        if (currentFragmentTag != navigator.tag) {
            when (navigator.tag) {
                HomeTutorialFragment.tag -> {
                    // Tab-level screens pass false, so they replace each other without back-stack
                    // entries and the bar stays visible.
                    showFragment(HomeTutorialFragment(), HomeTutorialFragment.tag, false)
                    findViewById<ImageView>(R.id.image_view_toolbar_home).show()
                    showToolbarImage()
                }
                FeedsDetailFragment.tag -> showFragment(FeedsDetailFragment(), FeedsDetailFragment.tag, false)
                LeaveMsgFragment.TAG -> {
                    // Screens opened with a back-stack entry also hide the bottom bar;
                    // onBackPressed shows it again once the stack is empty.
                    showFragment(LeaveMsgFragment.newInstance(), LeaveMsgFragment.TAG)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation_home).hide()
                }
                BaseWebViewFragment.TAG -> {
                    showFragment(BaseWebViewFragment.newInstance(navigator.args), BaseWebViewFragment.TAG)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation_home).hide()
                }
                NotLoggedInFragment.tag -> showFragment(NotLoggedInFragment.newInstance(), NotLoggedInFragment.tag, false)
                ProfileNotLoggedInFragment.tag -> showFragment(ProfileNotLoggedInFragment.newInstance(), ProfileNotLoggedInFragment.tag, false)
                FeedsFragmentContainer.TAG -> {
                    showFragment(FeedsFragmentContainer.newInstance(navigator.args), FeedsFragmentContainer.tag)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation_home).hide()
                }
                HomeFragment.tag -> {
                    showFragment(HomeFragment.newInstance(navigator.args), HomeFragment.tag)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation_home).hide()
                }
                FeedsVideoFragment.tag -> showFragment(FeedsVideoFragment.newInstance(navigator.args), FeedsVideoFragment.tag)
                NotificationContainerFragment.className -> showFragment(NotificationContainerFragment.newInstance(), NotificationContainerFragment.className, false)
                ProfileFragment.tag -> showFragment(ProfileFragment.newInstance(), ProfileFragment.tag, false)
                EditProfileFragment.tag -> {
                    showFragment(EditProfileFragment.newInstance(), EditProfileFragment.tag)
                    findViewById<BottomNavigationView>(R.id.bottom_navigation_home).hide()
                }
                "loginTag" -> onLoginRequested()
            }
        }
    }

    /**
     * currentFragmentTag is updated when the transaction is built, while the commit itself runs
     * later on the main thread.
     */
    private fun showFragment(fragment: BaseFragment, tag: String, addToBackStack: Boolean = true) {
        fragmentManager.beginTransaction().apply {
            currentFragmentTag = tag
            replace(R.id.frame_container, fragment, tag)

            if (addToBackStack) {
                // The fragment tag also serves as the back-stack entry name.
                addToBackStack(tag)
            }

            commit()
        }
    }

    private fun showHomeFragment() {
        fragmentManager.beginTransaction().apply {
            // Replaces without a back-stack entry, so a back press from this first screen goes
            // straight to super.onBackPressed with nothing to pop.
            replace(R.id.frame_container, HomeTutorialFragment(), HomeTutorialFragment.tag)
            currentFragmentTag = HomeTutorialFragment.tag
            commit()
        }
    }

    private fun setToolbarVisible(visible: Boolean) {
    }

    private fun onProfileRequested() {
    }
}
