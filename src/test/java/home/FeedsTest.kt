/*
 * Robolectric tests of FeedsViewModel and FeedsContainerActivity against a StubServer started for
 * each test instance. setUp points ApiConfig.SETTING at the server, initialises CacheStore and
 * starts Koin with the network, feeds and view-model modules; tearDown undoes the Koin, server and
 * property steps. Some tests build the view model by hand from the Koin-resolved FeedsRepository
 * and run its suspend loaders in runBlocking. Others build the activity with the "feedslist" extra
 * and wait on its tabs, pages and search fragment with idleUntil. One test changes the server's
 * seed data before its screen is built.
 */
package home

import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.feednews.FeedsContainerActivity
import id.co.sellara.mitsubishimotors.features.feednews.model.FeedsModel
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import shared.idleUntil
import stubserver.StubServer
import unnamed.ApiConfig
import unnamed.CacheStore
import unnamed.FeedsFragment
import unnamed.FeedsFragmentContainer
import unnamed.FeedsRepository
import unnamed.FeedsViewModel
import unnamed.ViewModelModule
import unnamed.feedsModules
import unnamed.networkModules

/** The feed lists come from the backend's feed endpoints, one category per tab; the feed screen searches them. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class FeedsTest {

    /**
     * JUnit creates a new instance of the class for each test method, so each test gets its own
     * started server, which tearDown stops.
     */
    private val server = StubServer.start()

    @Before
    fun setUp() {
        System.setProperty(ApiConfig.SETTING, server.baseUrl)
        CacheStore.init(RuntimeEnvironment.getApplication())
        startKoin {
            androidContext(RuntimeEnvironment.getApplication())
            modules(networkModules + feedsModules + ViewModelModule.modules)
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
        // The property is cleared so no later test reads the address of a server that has stopped.
        System.clearProperty(ApiConfig.SETTING)
    }

    /**
     * The view model is built directly rather than by Koin, so each call makes a new one with no
     * state left over from another call.
     */
    private fun viewModel() = FeedsViewModel(get(FeedsRepository::class.java))

    @Test
    fun newsTabListsTheNewsWithTheirDetails() {
        val vm = viewModel()
        val titles = mutableListOf<String?>()
        // The observer replaces the list on each emission, so titles holds only the latest feed
        // list.
        vm.feedItems.observeForever { items -> titles.clear(); titles.addAll(items.map { it.title }) }

        // runBlocking returns only after loadData does, and the assertions below rely on the
        // LiveData already being set by then.
        runBlocking { vm.loadData(FeedsFragment.NEWS_KEY) }

        // Newest first, as the backend orders them.
        assertEquals(listOf("Jaringan dealer bertambah", "Tips memilih SUV keluarga", "Peluncuran varian baru Alpha"), titles)
        // The detail list a tap opens is kept in the same order, labelled with its category.
        assertEquals(titles, vm.detailFeedList.map { it.title })
        // Only the first detail's category is checked.
        assertEquals("News", vm.detailFeedList.first().category)
    }

    @Test
    fun feedScreenShowsItsTabsAndItsSearchFindsAFeed() {
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(FeedsContainerActivity::class.java,
            Intent(app, FeedsContainerActivity::class.java).putExtra("feedslist", true)).setup().get() // home's "see all"
        // Idling the main looper runs the work posted during setup before the tabs are read.
        shadowOf(Looper.getMainLooper()).idle()
        val tabs = screen.findViewById<TabLayout>(R.id.tab_layout)
        // Index 1 is the News tab, the same index the pager uses in the next test.
        assertEquals("News", tabs.getTabAt(1)!!.text)
        val item = screen.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_search)
        // The SearchView exists only once the action view is expanded. setQuery with submit false
        // changes the query text without submitting it.
        item.expandActionView()
        (item.actionView as SearchView).setQuery("SUV", false)
        // The results live in a child fragment tagged "search" inside the container fragment. That
        // fragment's root must hold the RecyclerView as its first child, or the cast throws.
        val search = screen.supportFragmentManager.findFragmentByTag(FeedsFragmentContainer.tag)!!.childFragmentManager.findFragmentByTag("search")!!
        val results = (search.requireView() as ViewGroup).getChildAt(0) as RecyclerView
        // Exactly one of the server's feeds must match "SUV", and while the results show, the tab
        // layout must be hidden.
        assertTrue(idleUntil { results.adapter!!.itemCount == 1 })
        assertTrue(results.isShown && !tabs.isShown)
    }

    @Test
    fun tabsShowTheirRowsAndOnlyAnEmptyTabItsNote() {
        // JsonObject.add replaces the seed's "tips" member before the screen loads, so the tips
        // tab receives no rows.
        server.seed.add("tips", com.google.gson.JsonArray()) // no tips at the backend
        val app = RuntimeEnvironment.getApplication()
        val screen = Robolectric.buildActivity(FeedsContainerActivity::class.java,
            Intent(app, FeedsContainerActivity::class.java).putExtra("feedslist", true)).setup().get()
        val pages = screen.supportFragmentManager.findFragmentByTag(FeedsFragmentContainer.tag)!!.childFragmentManager
        // A page is found by its FEED_TAG_KEY argument. Its view stays null until the pager has
        // created that page, hence the null-safe chain.
        fun tab(key: String) = pages.fragments.firstOrNull { it.arguments?.getString(FeedsFragment.FEED_TAG_KEY) == key }?.view
        val pager = screen.findViewById<ViewPager>(R.id.view_pager).apply { currentItem = 1 } // News
        // The test waits until the News list holds the server's 3 items and has laid out at least
        // one row.
        assertTrue(idleUntil { tab(FeedsFragment.NEWS_KEY)?.findViewById<RecyclerView>(R.id.rvFeeds)?.let { it.adapter?.itemCount == 3 && it.childCount > 0 } == true })
        assertFalse(tab(FeedsFragment.NEWS_KEY)!!.findViewById<View>(R.id.tvEmpty).isShown)
        pager.currentItem = 4 // Tips & tricks
        // The empty tab's note becomes visible once the tab has loaded, and its text must match
        // exactly.
        assertTrue(idleUntil { tab(FeedsFragment.TIPS_KEY)?.findViewById<TextView>(R.id.tvEmpty)?.isShown == true })
        assertEquals("Belum ada Tips and Tricks untuk saat ini", tab(FeedsFragment.TIPS_KEY)!!.findViewById<TextView>(R.id.tvEmpty).text)
    }

    @Test
    fun infographicDetailTheBackendNoLongerListsLeavesTheDetailEmpty() {
        val vm = viewModel()
        // An id that is missing from the server's list leaves feedDataLive null rather than
        // setting it to another infographic.
        runBlocking { vm.loadDetailInfoGraphic(2) } // the backend lists infographic 1 only
        assertNull(vm.feedDataLive.value)
    }

    /** A second infographic opened after a first shows its own PDF, not the first one's. */
    @Test
    fun secondInfographicOpensItsOwnPdf() {
        val vm = viewModel()
        val files = mutableListOf<File>()
        // Every emitted File is collected, so files.size counts emissions.
        vm.fileDataLive.observeForever { files += it }
        val dir = RuntimeEnvironment.getApplication().cacheDir
        // Both PDFs are served by the stub server under its base URL. The second open starts only
        // after the first file has arrived, and both go into the same cache directory.
        vm.onProcessData(dir, FeedsModel.Data(liked = false, pdf = "${server.baseUrl}guide/manual/alpha-2022.pdf"))
        assertTrue(idleUntil { files.size == 1 })
        vm.onProcessData(dir, FeedsModel.Data(liked = false, pdf = "${server.baseUrl}guide/manual/beta-2024.pdf"))
        assertTrue(idleUntil { files.size == 2 })
        // Different bytes show that the second emission is a new file and not the first one again.
        assertFalse(files[0].readBytes().contentEquals(files[1].readBytes()))
    }

    @Test
    fun unknownTabReportsAnError() {
        val vm = viewModel()
        runBlocking { vm.loadData("no-such-tab") }
        // The cast throws if errorEventData holds any ResultEvent other than ErrorResource.
        assertEquals("TAG not found", (vm.errorEventData.value as unnamed.ResultEvent.ErrorResource).message)
    }
}
