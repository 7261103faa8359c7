/*
 * Builds a notification screen in code: a scrollable tab strip above a view pager holding four
 * notification pages, with a dot badge on each tab. Each badge shows or hides according to a
 * boolean LiveData from a view model whose owner is the hosting activity. Inside onCreateView the
 * steps run in a set order: the pager gets its adapter, the tabs are bound to it, and only then
 * are badges attached to the tab views. Observers are registered next, and finally the optional
 * "data_payload" argument picks the tab selected first.
 */
package unnamed

import android.graphics.Color
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.material.tabs.TabLayout
import kotlin.LazyThreadSafetyMode
import org.jetbrains.anko.*
import org.jetbrains.anko.constraint.layout.constraintLayout

class NotificationContainerFragment : BaseFragment() {
    /**
     * The owner is built from requireActivity(), so the view model is tied to the hosting activity
     * rather than to this fragment. The first read happens in onCreateView, while the fragment is
     * attached, so requireActivity does not throw there. LazyThreadSafetyMode.NONE skips locking,
     * which relies on that first read being on the main thread.
     */
    private val viewModel: NotificationViewModel by lazy(LazyThreadSafetyMode.NONE) {
        getViewModel(null, null, { ViewModelOwner.from(requireActivity(), requireActivity()) }, NotificationViewModel::class, null)
    }

    /**
     * Returns the same lazily created instance, so the view model is resolved only once.
     */
    private val notificationViewModel: NotificationViewModel
        get() = viewModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return buildScreen(this) {
            constraintLayout {
                layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
                backgroundColorResource = R.color.background
                val tabs = tabLayout(R.style.tabLayout) {
                    id = R.id.tabLayout
                    backgroundColorResource = R.color.tabBackground
                    // ColorStateList takes the first matching state set. Selected tabs use
                    // tabTextColor, and the empty set matches every other state with dark gray, so
                    // the empty set must stay last.
                    setTabTextColors(
                        ColorStateList(
                            arrayOf(
                                intArrayOf(android.R.attr.state_selected),
                                intArrayOf(),
                            ),
                            intArrayOf(
                                ContextCompat.getColor(
                                    context,
                                    R.color.tabTextColor,
                                ),
                                ContextCompat.getColor(
                                    context,
                                    android.R.color.darker_gray,
                                ),
                            ),
                        ),
                    )
                    // Scrollable mode lets the four titles keep their natural width instead of
                    // being squeezed to fit.
                    tabMode = TabLayout.MODE_SCROLLABLE
                }
                tabs.layoutParams = ConstraintLayout.LayoutParams(matchParent, wrapContent)

                pager {
                    id = R.id.viewPager
                    // ViewPager keeps this many pages alive on each side of the current one. With
                    // four pages, a limit of three keeps every page created from any position.
                    offscreenPageLimit = 3
                    val tabTitles = listOf<String>("Promo", "Reminder", "Order", "Community")

                    // The pages are built eagerly with indices 0 to 3, in the same order as
                    // tabTitles. The page factory pairs each position with its fragment and title,
                    // so position 2 gives the third page and "Order".
                    val fragmentPages = listOf<Fragment>(
                        NotificationFragment.newInstance(0),
                        NotificationFragment.newInstance(1),
                        NotificationFragment.newInstance(2),
                        NotificationFragment.newInstance(3),
                    )
                    val size = tabTitles.size
                    val fragmentManager = childFragmentManager
                    // The pager was just created in this block, so on a fresh view the adapter is
                    // null and gets set here.
                    if (adapter == null) {
                        // Pages are managed by childFragmentManager, so they belong to this
                        // fragment's lifecycle rather than the activity's.
                        val pagerAdapter = TabPagerAdapter(size, fragmentManager)
                        pagerAdapter.setPageFactory {
                            fragmentPages[it] to tabTitles[it]
                        }
                        adapter = pagerAdapter
                    }
                    offscreenPageLimit = 3
                    // This creates one tab per adapter page using the adapter's titles. It must
                    // run after the adapter is set and before the badges below, because the tab
                    // views they target exist only afterwards.
                    tabs.setupWithViewPager(this)
                }.lparams(matchParent, emptyLayoutValue()) {
                    // The pager is stretched vertically from the bottom of the tabs to the bottom
                    // of the parent.
                    topToBottom = tabs.id
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                }

                // Attach a dot badge to each tab view
                val tabStrip = tabs.getChildAt(0) as ViewGroup
                // The children of the tab strip follow tab order: 0 Promo, 1 Reminder, 2 Order, 3
                // Community.
                val promoBadgeView = BadgeBuilder(context)
                    .attach(targetView = tabStrip.getChildAt(0))
                    .apply {
                        setColor(Color.parseColor("#39B549"))
                        setBorder(1f, true)
                        setGravity(Gravity.TOP or Gravity.END)
                        setOffset(5f,  12f, true)
                        setRadius(6f, true)
                        setAnimated(false)
                    }
                val reminderBadgeView = BadgeBuilder(context)
                    .attach(targetView = tabStrip.getChildAt(1))
                    .apply {
                        setColor(Color.parseColor("#39B549"))
                        setBorder(1f, true)
                        setGravity(Gravity.TOP or Gravity.END)
                        setOffset(5f,  12f, true)
                        setRadius(6f, true)
                        setAnimated(false)
                    }
                val orderBadgeView = BadgeBuilder(context)
                    .attach(targetView = tabStrip.getChildAt(2))
                    .apply {
                        setColor(Color.parseColor("#39B549"))
                        setBorder(1f, true)
                        setGravity(Gravity.TOP or Gravity.END)
                        setOffset(5f,  12f, true)
                        setRadius(6f, true)
                        setAnimated(false)
                    }
                val communityBadgeView = BadgeBuilder(context)
                    .attach(targetView = tabStrip.getChildAt(3))
                    .apply {
                        setColor(Color.parseColor("#39B549"))
                        setBorder(1f, true)
                        setGravity(Gravity.TOP or Gravity.END)
                        setOffset(5f,  12f, true)
                        setRadius(6f, true)
                        setAnimated(false)
                    }

                // A true value sets the badge text to a single space, which draws it as a plain
                // dot. A false value hides the badge.
                fun updateBadgeVisibility(badgeView: BadgeView, visible: Boolean) {
                    if (visible) {
                        badgeView.setText(" ")
                    } else { badgeView.setHidden(true) }
                }
                // Observers are tied to viewLifecycleOwner, so they are removed when the view is
                // destroyed and do not pile up when the view is rebuilt. Despite the getter names,
                // each emitted value is used as a Boolean.
                notificationViewModel.getOrderBadgeCount().observe(viewLifecycleOwner, {
                    updateBadgeVisibility(orderBadgeView, it)
                })
                notificationViewModel.getCommunityBadgeCount().observe(viewLifecycleOwner, {
                    updateBadgeVisibility(communityBadgeView, it)
                })
                notificationViewModel.getReminderBadgeCount().observe(viewLifecycleOwner, {
                    updateBadgeVisibility(reminderBadgeView, it)
                })
                notificationViewModel.getPromoBadgeCount().observe(viewLifecycleOwner, {
                    updateBadgeVisibility(promoBadgeView, it)
                })

                Logger.log("data url cek 4 = ${arguments?.getString("data_payload")}")
                // Open the tab requested by the payload, the first one otherwise
                when (arguments?.getString("data_payload")) {
                    "reminder" -> {
                        // The payload maps to a tab index: "reminder" selects 1, "order" 2 and
                        // "community" 3. The safe call skips the selection if no tab exists at
                        // that index.
                        val index = 1
                        val tab = tabs.getTabAt(index)
                        tab?.select()
                    }
                    "order" -> {
                        val index = 2
                        val tab = tabs.getTabAt(index)
                        tab?.select()
                    }
                    "community" -> {
                        val index = 3
                        val tab = tabs.getTabAt(index)
                        tab?.select()
                    }
                    else -> {
                        // A null bundle, a missing key or any other string falls through to index
                        // 0.
                        val index = 0
                        val tab = tabs.getTabAt(index)
                        tab?.select()
                    }
                }
            }
        }.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setPageState(PageStates.notification, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Holds the fully qualified name, "unnamed.NotificationContainerFragment".
         */
        val className = NotificationContainerFragment::class.java.name
        /**
         * With the default null, the fragment has no arguments, so the payload lookup yields null
         * and the first tab is selected.
         */
        fun newInstance(arguments: Bundle? = null): BaseFragment =
            NotificationContainerFragment().apply {
                this.arguments = arguments
            }
    }

}
