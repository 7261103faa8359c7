/*
 * Hosts a scrollable tab strip over a pager of seven feed pages, plus a full-size search container
 * that takes their place while the toolbar search view is attached. onCreateView builds the layout
 * and pager, onViewCreated jumps to the "position" argument and installs the search fragment, and
 * onCreateOptionsMenu wires up the search view. Typed queries are debounced, passed to the shared
 * view model and logged. Selecting a page updates searchVisible, which the menu observes to show
 * or hide the search item, and each selection also logs analytics.
 */
package unnamed

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.SearchView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.channels.consumeEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.flow.collect
import org.jetbrains.anko.backgroundColorResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.design.themedTabLayout
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.support.v4.viewPager
import org.jetbrains.anko.wrapContent
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class FeedsFragmentContainer : BaseFragment() {
  /**
   * Set by the page-selected listener (false on pages 4 and 5, true otherwise) and observed in
   * onCreateOptionsMenu.
   */
  private val searchVisible = MutableLiveData<Boolean>()

  companion object {
    // Both constants hold the fully qualified class name; TAG is typed nullable while tag is not.
    val TAG: String? = FeedsFragmentContainer::class.java.name
    val tag: String = FeedsFragmentContainer::class.java.name
    fun newInstance(args: Bundle?): BaseFragment {
      return FeedsFragmentContainer().apply { arguments = args }
    }
  }

  /**
   * Koin's sharedViewModel scopes this to the host activity, so fragments of the same activity
   * that ask the same way get this instance.
   */
  private val viewModel: SearchViewModel by sharedViewModel()

  /**
   * All three are assigned in onCreateView; reading them earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var pager: ViewPager
  private lateinit var tabLayout: TabLayout
  private lateinit var frameLayout: FrameLayout

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    setToolbarTitle("My Northwind Auto", true)
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    // Without this, the fragment's onCreateOptionsMenu is never called.
    setHasOptionsMenu(true)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)
    // Drops items already in the menu, such as the activity's own, so only the search menu
    // remains.
    menu.clear()
    inflater.inflate(R.menu.menu_search, menu)
    // The action bar's themed context makes the SearchView match the toolbar. Without an action
    // bar it falls back to the fragment context. The cast throws if the host is not a
    // BaseActivity.
    val actionBarContext = (requireContext() as BaseActivity).supportActionBar?.themedContext
        ?: requireContext()
    val searchView = SearchView(actionBarContext)
    val searchMenuItem: MenuItem? = menu.findItem(R.id.action_search)
    searchMenuItem?.let {
      it.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
      it.setActionView(searchView)
    }
    launch {
      // Emits only after 300 ms without a change, so quickly typing "car" produces one search for
      // "car". Each emission runs onSearch and two log events.
      searchView.rxTextChanges().debounce(300,
          TimeUnit.MILLISECONDS).asFlow().collect {
        viewModel.onSearch(it)
        setMoengageLogEvent("Search My Northwind") {
          add("current_page" to "My Northwind")
          add("success_status" to true)
          add("keyword" to it)
        }

        setTdLogEvent("t107062_mynorthwindapp_searchmynorthwind") {
          add("current_page" to "My Northwind")
          add("user_id" to CachePrefs.userId)
          add("keyword" to it)
        }
      }
    }
    searchView.addOnAttachStateChangeListener(object :
        View.OnAttachStateChangeListener {
      // search expanded: show the results container instead of the tabs
      override fun onViewAttachedToWindow(view: View) {
        frameLayout.show()
        tabLayout.hide()
        pager.hide()
      }

      // search collapsed: back to the tabs
      override fun onViewDetachedFromWindow(view: View) {
        frameLayout.hide()
        tabLayout.show()
        pager.show()
      }
    })
    // LiveData replays its latest value to a new observer, so a rebuilt menu picks up the current
    // page's search state.
    searchVisible.observe(this) {
      if (it) {
        searchView.show()
        menu.findItem(R.id.action_search)?.isVisible = true
      } else {
        searchView.hide()
        menu.findItem(R.id.action_search)?.isVisible = false
      }
    }
  }

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    return UI {
      constraintLayout {
        backgroundColorResource = R.color.page_background
        // Starts hidden and fills the whole parent, so it covers the tabs and pager once shown.
        frameLayout = frameLayout {
          id = R.id.search_container
          hide()
        }.lparams(matchParent, matchParent)
        tabLayout = themedTabLayout(R.style.TabLayoutStyle) {
          id = R.id.tab_layout
          tabMode = TabLayout.MODE_SCROLLABLE
          backgroundColorResource = R.color.tab_background
          setSelectedTabIndicatorHeight(0)
          // The selected state must come first: the empty state array matches every state, and the
          // first match wins.
          setTabTextColors(
              ColorStateList(
                  arrayOf(
                      intArrayOf(android.R.attr.state_selected),
                      intArrayOf()
                  ),
                  intArrayOf(
                      ContextCompat.getColor(context, R.color.tab_selected_text),
                      ContextCompat.getColor(context, android.R.color.darker_gray)
                  )
              )
          )
        }.lparams(matchParent, wrapContent)
        pager = viewPager {
          id = R.id.view_pager
          // Names and fragments are paired by index through the page factory, so both lists must
          // keep the same length and order.
          val fragmentNames = listOf("Infographic", "News", "Event", "Lifestyle", "Tips & tricks", "Video", "Traffic Update")
          val fragmentList = listOf(
              FeedsFragment.newInstance(FeedsFragment.INFOGRAPHIC_KEY),
              FeedsFragment.newInstance(FeedsFragment.NEWS_KEY),
              FeedsFragment.newInstance(FeedsFragment.EVENT_KEY),
              FeedsFragment.newInstance(FeedsFragment.LIFE_KEY),
              FeedsFragment.newInstance(FeedsFragment.TIPS_KEY),
              FeedsFragment.newInstance(FeedsFragment.VIDEO_KEY),
              FeedsTrafficFragment.newInstance()
          )
          if (adapter == null) {
            val adapter = TabPagerAdapter(fragmentNames.size, childFragmentManager).apply {
              // For position i, returns the fragment and its tab title.
              setPageFactory { i -> fragmentList[i] to fragmentNames[i] }
            }
            addPageSelectedListener {
              Logger.debug("Selected page -> $it")
              // Search is hidden only on pages 4 and 5. For example, selecting 5 posts false, and
              // the observer hides the search item.
              searchVisible.value = (it != 4 && it != 5)
              // The else branch covers index 6, the traffic page.
              when (it) {
                0 -> {
                  trackPage("page_infographic")
                  logPageView("My Northwind INFOGRAPHIC")
                }
                1 -> {
                  trackPage("page_news")
                  logPageView("My Northwind News")
                  logTdEvent("t107045_mynorthwindapp_mynorthwindnews")
                }
                2 -> {
                  trackPage("page_event")
                  logPageView("My Northwind Event")
                }
                3 -> {
                  trackPage("page_tips")
                  logPageView("My Northwind Lifestyle")
                  logTdEvent("t107044_mynorthwindapp_mynorthwindlifestyle")
                }
                4 -> {
                  trackPage("page_lifestyle")
                  logPageView("My Northwind Tips & Trick")
                  logTdEvent("t107046_mynorthwindapp_mynorthwindtipstrick")
                }
                5 -> {
                  trackPage("page_video")
                  logPageView("My Northwind Video")
                  logTdEvent("t107048_mynorthwindapp_mynorthwindvideo")
                }
                else -> {
                  trackPage("page_traffic")
                  logPageView("My Northwind Trafic Update")
                  logTdEvent("t107047_mynorthwindapp_trafficupdate")
                }
              }
            }
            setAdapter(adapter)
          }
          // Creates the tabs from the pager's adapter and keeps tab and page selection in sync.
          tabLayout.setupWithViewPager(this)
        }.lparams(matchParent, matchConstraint) {
          // With a matchConstraint height, the pager fills the space between the bottom of the
          // tabs and the bottom of the parent.
          topToBottom = tabLayout.id
          bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        }
      }
    }.view
  }

  override fun onResume() {
    super.onResume()
    // The type check keeps the cast from throwing when the host activity is not an Itoolbar.
    if(activity is Itoolbar) {
      (activity as Itoolbar).setToolbarTheme(AppThemesEnum.Tonal_Day)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Bundle.getInt returns 0 for a missing key, so arguments without "position" still select page
    // 0. Null arguments skip the jump entirely.
    arguments?.getInt("position")?.let {
      Logger.info("position $it")
      pager.setCurrentItem(it)
    }

    // replace swaps out whatever fragment is in the container, so recreating the view does not
    // stack search fragments.
    childFragmentManager.beginTransaction().apply {
      replace(R.id.search_container, SearchFragment(), "search")
    }.commit()
    // Posting defers the News page log until the queued view work has run. It always logs News,
    // whatever page was selected.
    view.post { trackNewsPage() }
  }

  private fun trackNewsPage() {
    logPageView("My Northwind News")
    logTdEvent("t107045_mynorthwindapp_mynorthwindnews")
  }

  /**
   * Wraps an event with the page name and success flag shared by all page-view logs.
   */
  private fun logPageView(event: String) {
    setMoengageLogEvent(event) {
      add("current_page" to "My Northwind")
      add("success_status" to true)
    }
  }

  /**
   * Adds the page name and the cached user id to every event sent this way.
   */
  private fun logTdEvent(event: String) {
    setTdLogEvent(event) {
      add("current_page" to "My Northwind")
      add("user_id" to CachePrefs.userId)
    }
  }
}
