/*
 * Hosts an in-progress fragment and a history fragment as two tabs in a ViewPager, plus a toolbar
 * whose add button opens the service-booking selection screen. onCreate records whether the
 * activity is being restored, then initViews runs deep-link handling, tab setup and toolbar setup
 * in that order. The deep link is handled only on a fresh start, so recreating the activity does
 * not launch the add screen a second time.
 */
package id.co.sellara.mitsubishimotors.features.realtime_service_booking.presentation

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import id.co.sellara.mitsubishimotors.R
import kotlinx.android.synthetic.main.activity_real_time_service_booking.*
import org.jetbrains.anko.startActivity
import unnamed.BaseActivity
import unnamed.Logger2
import unnamed.ServiceHistoryFragment
import unnamed.RealTimeServiceProgressFragment
import unnamed.TabPagerAdapter
import unnamed.SafeClickListener

class RealTimeServiceBookingActivity : BaseActivity() {

    /**
     * This is true when onCreate received saved state, and it must be set before initViews reads
     * it.
     */
    private var isRestored = false



    fun setUpTabLayout(){
        // The selected state is listed first because ColorStateList uses the first matching state
        // set, and the empty set matches everything else.
        tabs.setTabTextColors(
            ColorStateList(
                arrayOf(
                    intArrayOf(android.R.attr.state_selected),
                    intArrayOf()
                ),
                intArrayOf(
                    ContextCompat.getColor(tabs.context, R.color.colorPrimary),
                    ContextCompat.getColor(tabs.context, android.R.color.darker_gray)
                )
            )
        )

        val tabTitle = listOf("In Progress", "History")
        // New fragments are built on every call, but they are only used if the adapter below is
        // attached now.
        val frags = listOf(
            RealTimeServiceProgressFragment.newInstance(RealTimeServiceProgressFragment.getFragmentTag()),
            ServiceHistoryFragment.newInstance(ServiceHistoryFragment.getTag())
        )

        pagerRealtime.apply {
            // An adapter is only attached once
            if (adapter == null) {
                adapter = TabPagerAdapter(tabTitle.size, supportFragmentManager).apply {
                    // Position indexes both lists and the page count is tabTitle.size, so the two
                    // lists must keep the same length and order.
                    setPageFactory { position ->
                        frags[position] to tabTitle[position]
                    }
                }
            }
        }

        // Tab labels come from the adapter's titles.
        tabs.setupWithViewPager(pagerRealtime)
    }

    fun initViews(){

        if (!isRestored) handleDeepLink()

        setUpTabLayout()

        setupToolbar()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_real_time_service_booking)
        isRestored = savedInstanceState != null

        initViews()
    }

    /**
     * The back action runs first, then the superclass result is returned.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    fun handleDeepLink(){

        // Without intent data, every lookup here yields null.
        val type = intent.data?.getQueryParameter("type")
        val vehicleId = intent.data?.getQueryParameter("vehicle_id")
        val serviceTypeId = intent.data?.getQueryParameter("service_type_id")
        // A missing service_category or note becomes an empty string, while a missing vehicle or
        // service type id stays null.
        val serviceAdvisorId = intent.data?.getQueryParameter("service_category") ?: ""
        val note = intent.data?.getQueryParameter("note") ?: ""

        // Only type=add is acted on; any other type, or none, leaves the user on this screen.
        if (type == "add") {
            Logger2.log("selecte service type category = $serviceAdvisorId")
            // Non-numeric ids become null extras through toIntOrNull: vehicle_id=12 passes 12,
            // while vehicle_id=abc passes null.
            startActivity<RealTimeServiceBookingAddActivity>(
                "service_category_type" to serviceAdvisorId,
                "vehicle_id" to vehicleId?.toIntOrNull(),
                "service_type_id" to serviceTypeId?.toIntOrNull(),
                "note" to note
            )
        }
    }

    fun setupToolbar(){
        // Set the toolbar as the app bar
        setSupportActionBar(realtime_service_toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }

        imb_add.setOnClickListener(object : SafeClickListener(){
            override fun onThrottledClick(view: View) {
                // The event is logged before the selection screen opens.
                setMoengageLogEvent("Add Real Time Service Booking - Bounced") {
                    add("current_page" to "Real Time Service Booking Add")
                }
                startActivity<SelectServiceBookingActivity>()
            }
        })
    }
}
