/*
 * Shows the booking screen: a toolbar that goes back when clicked, a two-page tab pager for
 * in-progress and past bookings, and a floating button that opens BookingCreateActivity. onCreate
 * inflates the layout first, because each setup step looks up its views with findViewById and
 * would find nothing before setContentView. The setup steps do not depend on each other, so their
 * order only matters relative to the layout.
 */
package id.co.sellara.mitsubishimotors.kenwood.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.kenwood.view.NoSwipeViewPager1
import unnamed.BaseViewModelFragment2
import unnamed.BookingSummary
import unnamed.ClickThrottleListener
import unnamed.HistoryFragment
import unnamed.InProgressFragment
import unnamed.UsbAccessoryActivity
class BookingActivity : UsbAccessoryActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_booking)

        setupToolbar()
        setupViewPager()
        setupFab()
    }

    private fun setupToolbar() {
        // The same toolbar view is both installed as the action bar and given a click listener, so
        // clicking anywhere on it acts as back navigation.
        setSupportActionBar(findViewById(R.id.weblink_toolbar))
        supportActionBar?.setIcon(R.drawable.toolbar_icon)
        findViewById<Toolbar>(R.id.weblink_toolbar).setOnClickListener(object :
            ClickThrottleListener() {
            override fun onThrottledClick(v: android.view.View) {
                onBackPressed()
            }
        })
    }

    private fun setupViewPager() {
        val adapter = object : FragmentPagerAdapter(supportFragmentManager) {

            // Both pages are built once, when the adapter is created. Their order fixes the tab
            // positions: index 0 is InProgressFragment and index 1 is HistoryFragment.
            private val pages: List<BaseViewModelFragment2<BookingSummary>> =
                listOf<BaseViewModelFragment2<BookingSummary>>(
                    InProgressFragment(),
                    HistoryFragment())

            override fun getItem(pos: Int): Fragment = pages[pos]
            override fun getCount(): Int = pages.size
            // Titles are chosen by position, not from the pages list. Position 0 gets the
            // in-progress title and every other position gets the history title, so reordering
            // pages means changing this check too.
            override fun getPageTitle(position: Int): CharSequence? {
                return if (position == 0) getString(R.string.tab_in_progress)
                else getString(R.string.tab_history)
            }
        }
        // The adapter is attached before setupWithViewPager so the TabLayout builds its tabs from
        // this adapter's count and titles.
        findViewById<NoSwipeViewPager1>(R.id.booking_view_pager).adapter = adapter
        findViewById<TabLayout>(R.id.booking_tab_layout).setupWithViewPager(findViewById(R.id.booking_view_pager))
    }

    private fun setupFab() {
        findViewById<FloatingActionButton>(R.id.fab).setOnClickListener(
            object : ClickThrottleListener() {
                override fun onThrottledClick(v: android.view.View) {
                    // The create screen is started fresh on each click with no extras, so it does
                    // not receive a booking from this screen.
                    val intent = Intent(this@BookingActivity, BookingCreateActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                }
            }
        )
    }
}
