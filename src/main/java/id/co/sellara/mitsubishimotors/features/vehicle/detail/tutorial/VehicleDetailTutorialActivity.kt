/*
 * Shows a tutorial version of the vehicle detail screen: a header image, a shadowless app bar and
 * a three-tab pager opened on its middle tab. Once the options menu is built, it also shows a
 * tutorial dialog aimed at the app bar. Every exit sets RESULT_OK and asks the injected
 * NavigationRouter to navigate to "After-Registration". The exits are the toolbar's navigation
 * button, the dialog's "vehicleTutorial" tag callback and the dialog's dismissal.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.detail.tutorial

import android.app.Activity
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import id.co.sellara.mitsubishimotors.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import unnamed.BaseActivity
import unnamed.DialogTutorial
import unnamed.LayoutFragment
import unnamed.NavigationRouter
import unnamed.TabPagerAdapter
import unnamed.VehicleHistoryTutorialFragment
import unnamed.VehicleDigitalDocumentFragment
import unnamed.navigate
import unnamed.newInstance

class VehicleDetailTutorialActivity : BaseActivity(), DialogTutorial.ResultListener,
    DialogTutorial.DismissListener {

    /**
     * Koin resolves this lazily on first use, and all three exit paths go through it.
     */
    private val tracker: NavigationRouter by inject()

    private fun setupHeader() {
        Glide
            .with(this)
            .load(R.dimen.headerImage)
            .into(findViewById<ImageView>(R.id.headerImage))

        findViewById<Toolbar>(R.id.toolbar).run {
            setSupportActionBar(this)
            // Goes through the companion function, so the navigation button leaves the screen the
            // same way the dialog callbacks do.
            setNavigationOnClickListener { onNavigationClick(this@VehicleDetailTutorialActivity, it) }
        }

        findViewById<AppBarLayout>(R.id.appBar_my_vehicle).run {
            // With no outline provider and zero elevation, the app bar draws no shadow.
            outlineProvider = null
            elevation = 0F
        }
    }

    private fun setupContent() {
        findViewById<TabLayout>(R.id.tabLayout).run {
            // The first matching state set wins. A selected tab gets selectedTab, and the empty
            // set, which matches any state, turns every other tab darker_gray. Swapping the two
            // rows would gray out all tabs.
            tabTextColors =
                ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_selected),
                        intArrayOf()
                    ),
                    intArrayOf(
                        ContextCompat.getColor(context, R.color.selectedTab),
                        ContextCompat.getColor(context, android.R.color.darker_gray)
                    )
                )
        }

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        // Titles and fragments are read by the same position, and the page count is titles.size,
        // so both lists must keep the same length or fragments[position] throws.
        val titles = listOf("Vehicle Data", "Service History", "Digital Document")
        val fragments = listOf(
            LayoutFragment.newInstance(),
            VehicleHistoryTutorialFragment.newInstance(),
            VehicleDigitalDocumentFragment.newInstance(null)
        )

        // An adapter already on the pager is kept, so pages are wired only once.
        if (viewPager.adapter == null) {
            viewPager.adapter = TabPagerAdapter(
                titles.size,
                supportFragmentManager
            ).apply {
                // For example, position 2 yields VehicleDigitalDocumentFragment paired with
                // "Digital Document".
                setPageFactory { position ->
                    fragments[position] to titles[position]
                }
            }
        }

        // Must come after the adapter assignment, since the tabs are built from the pager's
        // adapter.
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(viewPager)
        // Index 1 opens "Service History" with a scroll animation.
        viewPager.setCurrentItem(1, true)
    }

    override fun onTagSelected(tag: String?) {
        // "vehicleTutorial" is the tag the dialog is shown under below, and any other or null tag
        // is ignored.
        if (tag == "vehicleTutorial") {
            setResult(Activity.RESULT_OK)
            tracker.navigate(this, "After-Registration", false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first, since both setup methods find views by id.
        setContentView(R.layout.vehicleDetailTutorial)
        setupHeader()
        setupContent()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        val delete = View.generateViewId()
        val refresh = View.generateViewId()
        val edit = View.generateViewId()
        if (menu != null) {
            // Order values put delete (Menu.NONE, 0) first, then refresh (1), then edit (2).
            // Refresh is hidden, so only delete and edit appear.
            menu.add(Menu.NONE, refresh, 1, "refresh").also { item ->
                item.setIcon(R.dimen.refreshIcon)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
                item.isVisible = false
            }

            menu.add(Menu.NONE, delete, Menu.NONE, "delete").also { item ->
                item.setIcon(R.dimen.deleteIcon)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }

            menu.add(Menu.NONE, edit, 2, "edit").also { item ->
                item.setIcon(R.dimen.editIcon)
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            }

            // Shows the swipe tutorial anchored to the app bar after a short delay
            launch {
                val steps = listOf("Swipe halaman ini untuk memperbaharui data service history").toTypedArray()
                // Waits 200 ms before looking up the app bar that the dialog targets.
                delay(200L)
                val appBar = findViewById<AppBarLayout>(R.id.appBar_my_vehicle)
                // Shown under the tag "vehicleTutorial", which onTagSelected checks before
                // leaving.
                DialogTutorial.newInstance(
                    content = null,
                    target = appBar,
                    steps = steps,
                    type = "tutorialfragment",
                    enableAnimation = true,
                    people = false,
                    random = false,
                    forceClick = true,
                    firstTime = true
                ).show(supportFragmentManager, "vehicleTutorial")
            }
        }

        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Dismissal leaves the screen exactly as the tagged result does.
     */
    override fun onDismiss() {
        setResult(Activity.RESULT_OK)
        tracker.navigate(this, "After-Registration", false)
    }

    companion object {

        /**
         * As a companion member, it can read the private tracker of the activity passed in.
         */
        internal fun onNavigationClick(activity: VehicleDetailTutorialActivity, view: View) {
            activity.setResult(Activity.RESULT_OK)
            activity.tracker.navigate(activity, "After-Registration", false)
        }
    }

}
