/*
 * Hosts two booking lists, in progress and history, as tabs of a pager that does not swipe. A
 * toolbar sits above them and acts as back when tapped, and a floating button opens
 * BookingCreateActivity. onCreate inflates the layout first because each setup step looks up its
 * views by id in it. The adapter is lazy and is built on its first use in setupViewPager.
 */
package id.co.sellara.mitsubishimotors.weblink.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.solrelio.weblink.sdk.WEBLINK
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.weblink.view.NoSwipeViewPager
import unnamed.BaseVmFragment
import unnamed.BookingSummary
import unnamed.ClickThrottleListener
import unnamed.WebLinkHistoryFragment
import unnamed.WebLinkInProgressFragment
import unnamed.OffscreenDialogActivity
class BookingActivity : OffscreenDialogActivity() {

    private val fragmentPagerAdapter by lazy {
        object : FragmentPagerAdapter(this.supportFragmentManager) {
            /**
             * The two fragment instances are made once with the adapter and handed back on every
             * getItem call, and their order sets the tab order.
             */
            val fragments = listOf<BaseVmFragment<BookingSummary>>(
                WebLinkInProgressFragment(),
                WebLinkHistoryFragment(),
            )

            override fun getCount(): Int {
                return fragments.size
            }

            override fun getItem(position: Int): Fragment {
                return fragments[position]
            }

            /**
             * Position 0 gets the in-progress title and every other position gets the history
             * title, so position 1 is history.
             */
            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0) {
                    getString(R.string.tab_in_progress)
                } else {
                    getString(R.string.tab_history)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_booking)

        setupToolbar()
        setupViewPager()
        setupFloatingButton()
    }

    private fun setupFloatingButton() {
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(CreateBookingClickListener())
    }

    private fun setupViewPager() {
        val viewPager = findViewById<NoSwipeViewPager>(R.id.weblink_view_pager).apply {
            adapter = fragmentPagerAdapter
        }
        val tabLayout = findViewById<TabLayout>(R.id.weblink_tab_layout)
        // Links the tabs to the pager, so the tabs take their titles from getPageTitle and picking
        // a tab changes the page.
        tabLayout.setupWithViewPager(viewPager)
    }


    private fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.weblink_toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setIcon(R.drawable.ic_toolbar_logo)
        }
        // A tap anywhere on the toolbar, passed through the throttle, goes back.
        toolbar.setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View?) {
                onBackPressed()
            }
        })
    }


    class CreateBookingClickListener : ClickThrottleListener() {
        override fun onThrottledClick(v: View?) {
            // The activity is started from the WEBLINK instance's context rather than this
            // activity, so NEW_TASK is set, since a context that is not an Activity needs it to
            // start one.
            val context = WEBLINK.getInstance().context
            val intent = Intent(context, BookingCreateActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            WEBLINK.getInstance().context.startActivity(intent)
        }

    }
}
