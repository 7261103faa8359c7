/*
 * Builds ServiceBookingActivity's layout in code: a themed tab strip at the top, a pager that
 * fills the remaining height, and an add button at the bottom. ActivityBinderHelper sets this
 * layout as the activity's content.
 */
package unnamed

import android.view.View
import androidx.core.os.bundleOf
import id.co.sellara.mitsubishimotors.features.servicebooking.ServiceBokingContainerActivity
import id.co.sellara.mitsubishimotors.features.servicebooking.ServiceBookingActivity
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.button
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.verticalLayout
import org.jetbrains.anko.wrapContent

/**
 * ServiceBookingActivity's screen (its binder): the user's service bookings in two tabs, in progress (status 1) and
 * history (status 2), as the test drive screen lists its own, and a button that opens the add form ("sbadd").
 */
class ActivityBinder : AnkoComponent<ServiceBookingActivity> {
    override fun createView(ui: AnkoContext<ServiceBookingActivity>): View = ui.verticalLayout {
        // The tab layout is created first so the pager below can link to it once the pager has its
        // adapter.
        val tabs = themedTabLayout(R.style.AppBarTheme) { id = R.id.tab_layout }.lparams(matchParent, wrapContent)
        viewPager {
            id = R.id.view_pager
            val titles = listOf("In Progress", "History")
            // Each status becomes the argument of one list fragment, so page 0 lists status 1 and
            // page 1 lists status 2, matching the titles by index.
            val pages = listOf(1, 2).map { ListServiceBookingFragment.newInstance(bundleOf(ListServiceBookingFragment.statusKey to it)) }
            adapter = TabPagerAdapter(titles.size, ui.owner.supportFragmentManager).also { it.setPageFactory(TestDrivePageProvider(pages, titles)) }
            tabs.setupWithViewPager(this)
        }.lparams(matchParent, 0) { weight = 1f }
        button {
            id = R.id.action_button
            setText(R.string.book_add_service_booking)
            setOnClickListener { ui.owner.startActivity(ui.owner.intentFor<ServiceBokingContainerActivity>().putExtra("sbadd", "ok")) }
        }.lparams(matchParent, wrapContent)
    }
}

object ActivityBinderHelper {
    fun attach(binder: ActivityBinder, activity: ServiceBookingActivity) {
        binder.setContentView(activity)
    }
}
