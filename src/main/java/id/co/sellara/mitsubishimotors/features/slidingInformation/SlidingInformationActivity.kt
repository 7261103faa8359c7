/*
 * Shows a paged introduction with dot indicators and sends the user home when the last page is
 * passed or the skip button is pressed. Slides come from a parcelable list in the launching
 * intent, or from the view model when a token extra is present. Both paths set slideCount and
 * rebuild the dots at once, then attach the pager after a 500 ms delay. The dot array and the page
 * callback both rely on slideCount, so the dots must be built for the same list that
 * onSlidesLoaded receives.
 */
package id.co.sellara.mitsubishimotors.features.slidingInformation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager2.widget.ViewPager2
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.home.tutorial.DummyHomeActivity
import id.co.sellara.mitsubishimotors.features.login.model.SlidingInformationModel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.LoginViewModel
import unnamed.LoginViewModel.UiState
import unnamed.Logger
import unnamed.NavigationRouter
import unnamed.SlidingPagerAdapter
import unnamed.setImageRes

class SlidingInformationActivity : BaseActivity() {

    companion object

    private val navigator by inject<NavigationRouter>()
    private val viewModel: LoginViewModel by viewModel()

    /**
     * Filled from the intent's parcelable list; it stays null when that extra is missing, and then
     * only the view-model path can show slides.
     */
    private var slides: List<SlidingInformationModel.Data>? = null

    /**
     * Page count used by the next button to detect the last page and by the dot builder and page
     * callback to size their loops.
     */
    private var slideCount = 0
    private lateinit var dots: Array<ImageView?>
    /**
     * Kept so that a later load can unregister the earlier callback before adding its own.
     */
    private var pageChangeCallback: ViewPager2.OnPageChangeCallback? = null
    /**
     * Forwarded to every exit route, as the isOpenCommunity extra or as the navigator's last
     * argument.
     */
    var isDeepLink = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sliding_information)

        readIntentAndLoad()

        setupButtons()

        observeStatus()

        setMoengageLogEvent("Sliding Information") { add("current_page" to "Sliding Information"); add("success_status" to true) }
    }

    private fun readIntentAndLoad() {
        slides = intent?.getParcelableArrayListExtra("Sliding_info")
        isDeepLink = intent.getBooleanExtra("deeplink", false)
        Logger.log("cek token = ${if (intent.getStringExtra("token") != null) "<set>" else "null"}")
        // The token request runs on its own, separate from the intent list, so both sources can
        // load and the one that arrives later replaces the adapter.
        launch {
            intent.getStringExtra("token")?.let { viewModel.getSlidingInformation(it) }
        }
        slides?.let { sliding ->
            slideCount = sliding.size
            launch {
                // The dots are rebuilt synchronously below, so they already exist when the adapter
                // is attached after this delay and the page callback starts indexing them.
                delay(500)
                onSlidesLoaded(sliding)
            }
            showProgressDots()
        }
    }

    private fun observeStatus() {
        viewModel.slidingInfo.observe(this) {
            when (it) {
                // An empty result skips the slides and leaves for home with RESULT_OK.
                UiState.Empty -> {
                    setResult(Activity.RESULT_OK)
                    navigator.navigateToHome(this)
                }

                is UiState.Success -> {
                    // Follows the same order as the intent path: set the count, rebuild the dots
                    // now, attach the pager after the delay.
                    slideCount = it.data.size
                    launch {
                        delay(500)
                        onSlidesLoaded(it.data)
                    }
                    showProgressDots()
                }

                else -> {}
            }
        }
    }

    private fun setupButtons() {
        val btnNext = findViewById<Button>(R.id.btn_next)
        btnNext.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val slideViewPager = findViewById<ViewPager2>(R.id.slide_view_pager)
                // Pages are zero-based, so with 3 slides the button exits on page 2, because 2 + 1
                // == 3.
                if (slideViewPager.currentItem + 1 == slideCount) {
                    // First-time users get DummyHomeActivity and this screen finishes. Other users
                    // return RESULT_OK and go through the navigator with a welcome note.
                    if (intent.getBooleanExtra("isFirstTime", false)) {
                        val i = Intent(this@SlidingInformationActivity, DummyHomeActivity::class.java)
                        i.putExtra("isOpenCommunity", isDeepLink)
                        startActivity(i)
                        finish()
                    } else {
                        setResult(Activity.RESULT_OK)
                        navigator.navigateToHomeShowWelcomeNote(this@SlidingInformationActivity, "After-Registration", isDeepLink)
                    }
                } else {
                    // Passing false jumps to the next page without the smooth-scroll animation.
                    slideViewPager.setCurrentItem(
                        slideViewPager.currentItem + 1,
                        false
                    )
                }
            }
        })

        val btnSkip = findViewById<Button>(R.id.button_lewati)
        // Skip uses the same two exits as the next button on the last page.
        btnSkip.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                if (intent.getBooleanExtra("isFirstTime", false)) {
                    val i = Intent(this@SlidingInformationActivity, DummyHomeActivity::class.java)
                    i.putExtra("isOpenCommunity", isDeepLink)
                    startActivity(i)
                    finish()
                } else {
                    setResult(Activity.RESULT_OK)
                    navigator.navigateToHomeShowWelcomeNote(this@SlidingInformationActivity, "After-Registration", isDeepLink)
                }
            }
        })
    }

    private fun onSlidesLoaded(slide: List<SlidingInformationModel.Data>) {
        val slideAdapter = SlidingPagerAdapter(this, slide)
        val slideViewPager = findViewById<ViewPager2>(R.id.slide_view_pager)
        slideViewPager.adapter = slideAdapter
        // Without this, callbacks from earlier loads would keep firing with their own slide lists.
        pageChangeCallback?.let { slideViewPager.unregisterOnPageChangeCallback(it) }
        pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                val slideTitle = findViewById<TextView>(R.id.slide_title)
                val slideDesc = findViewById<TextView>(R.id.slide_desc)
                // The position indexes the list captured when this callback was created.
                slideTitle.text = slide[position].title
                slideDesc.text = slide[position].text

                // Exactly one dot is marked selected and every other dot is reset to unselected.
                for (i in 0 until slideCount) {
                    if (i == position) {
                        dots[position]?.let { it.setImageRes(R.drawable.dot_selected) }
                    } else {
                        dots[i]?.let { it.setImageRes(R.drawable.dot_unselected) }
                    }
                }
            }
        }
        slideViewPager.registerOnPageChangeCallback(pageChangeCallback!!)
    }

    private fun showProgressDots() {
        // A new array and a cleared panel mean a second load replaces the old dots instead of
        // adding to them.
        dots = arrayOfNulls(slideCount)
        findViewById<LinearLayout>(R.id.slide_dots_panel).removeAllViews()
        for (i in 0 until slideCount) {
            dots[i] = ImageView(this)
            dots[i]?.setImageDrawable(
                ContextCompat.getDrawable(
                    this,
                    R.drawable.dot_unselected
                )
            )
            val lp =
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            // These margin values are in pixels, not density-independent units.
            lp.setMargins(8, 0, 8, 0)


            val slideDotsPanel = findViewById<LinearLayout>(R.id.slide_dots_panel)
            slideDotsPanel.addView(dots[i], lp)
        }
        // The first dot starts selected to match the pager's initial page.
        dots[0]?.let { it.setImageRes(R.drawable.dot_selected) }
    }

}
