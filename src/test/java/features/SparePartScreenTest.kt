/*
 * Drives the spare-part container activity under Robolectric, using the modules handed to
 * CarScreens, and reads the list's RecyclerView adapter to check loading, filtering, searching,
 * paging and the offline state. Every test builds its own activity, and the CarScreens instance is
 * stopped after each test. The list and the filter dialogs fill asynchronously, so tests poll with
 * waitFor before asserting. The private find extension walks a view tree to reach the toolbar or a
 * dialog's list. pick uses it to open a toolbar filter, idle the main looper so the dialog is
 * shown, and click one of its rows.
 */
package features

import android.app.Application
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import headunit.CarScreens
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.sparepart.SparePartContainerActivity
import id.co.sellara.mitsubishimotors.features.sparepart.model.SparePartFilter
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import unnamed.SparePartAdapter
import unnamed.SparePartDetailFragment
import unnamed.SparePartModule
import unnamed.SparePartRepository
import unnamed.SparePartViewModel

/** The spare-part catalogue (`sellara://spareparts`): the server's parts, a part's detail, the offline state. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SparePartScreenTest {
    /**
     * JUnit makes a new test instance for each test method, so every test gets its own CarScreens
     * built from the spare-part modules, with stop() as the matching teardown.
     */
    private val car = CarScreens(SparePartModule.modules)

    @After
    fun stop() = car.stop()

    @Test
    fun catalogueListsTheServersPartsAndOpensADetail() {
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before they are looked up.
        val screen = Robolectric.buildActivity(SparePartContainerActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.spare_part_list)
        // Right after setup the adapter may still be unset or empty, so a missing adapter counts
        // as 0 until the first page arrives.
        car.waitFor { (list.adapter?.itemCount ?: 0) > 0 }
        // Five parts is the unfiltered count, which the other tests also treat as the full list.
        assertEquals(5, list.adapter!!.itemCount)

        // Measuring and laying out the list in a tall 1000x4000 box makes it bind view holders for
        // its rows. A row that is not bound gives null here, and the !! would throw.
        list.measure(0, 0); list.layout(0, 0, 1000, 4000)
        // Position 1 is the second part; its detail title is checked below.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // The fragment's view is non-null only once the fragment has created it, so waiting on
        // view rather than on the fragment keeps the title lookup from running too early.
        car.waitFor { screen.supportFragmentManager.findFragmentByTag(SparePartDetailFragment.TAG)?.view != null }
        assertEquals("Kampas rem depan", screen.findViewById<TextView>(R.id.sparepart_detail_title).text.toString())
    }

    /** Opening the catalogue tracks its campaign link (the analytics events go to the debug log). */
    @Test
    fun openingTracksTheCampaignLink() {
        // Setting up the activity is enough here: the assertion scans Robolectric's captured log
        // lines for the "Logger" tag, looking for a deeplink event whose message carries
        // campaign=SparePart.
        Robolectric.buildActivity(SparePartContainerActivity::class.java).setup()
        assertTrue(ShadowLog.getLogsForTag("Logger").any { it.msg.startsWith("TreasureData event deeplink") && it.msg.contains("campaign=SparePart") })
    }

    /**
     * Depth-first: returns this view if it is an instance of type, otherwise the first match among
     * its children in child order. A non-matching leaf, or a group with no match below it, yields
     * null.
     */
    private fun View.find(type: Class<out View>): View? = if (type.isInstance(this)) this else
        (this as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { g.getChildAt(it).find(type) } }

    /** The bar carries the car and part filters; a part filter replaces the list, and the search looks through the list shown. */
    @Test
    fun partFilterThenSearchNarrowTheList() {
        val screen = Robolectric.buildActivity(SparePartContainerActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.spare_part_list)
        // Waiting for the full five before filtering keeps the filter from racing the first load.
        car.waitFor { (list.adapter?.itemCount ?: 0) == 5 }
        pick(screen, R.id.menu_sparepart_filter, "sparepart", 4, 3) // "Filter" of "All" and the three categories
        // The chosen category leaves two parts, so the search text that follows is applied to
        // those two rather than to the whole catalogue.
        car.waitFor { list.adapter!!.itemCount == 2 }
        screen.findViewById<EditText>(R.id.search_input).setText("udara")
        car.waitFor { list.adapter!!.itemCount == 1 }
        // Only one of the two filtered parts contains the search text; the cast is needed because
        // getItem belongs to SparePartAdapter.
        assertEquals("Filter udara", (list.adapter as SparePartAdapter).getItem(0).title)
    }

    /** The search ignores letter case: "Udara" finds "Filter udara". */
    @Test
    fun searchWithCapitalsFindsThePart() {
        val screen = Robolectric.buildActivity(SparePartContainerActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.spare_part_list)
        car.waitFor { (list.adapter?.itemCount ?: 0) == 5 }
        screen.findViewById<EditText>(R.id.search_input).setText("Udara")
        // Waiting for any count other than five, rather than for exactly one, lets the assertion
        // below report the actual titles when the search finds none or several.
        car.waitFor { list.adapter!!.itemCount != 5 }
        assertEquals(listOf("Filter udara"), (0 until list.adapter!!.itemCount).map { (list.adapter as SparePartAdapter).getItem(it).title })
    }

    /** The next page is asked for in the sort order of the filter that loaded the first one. */
    @Test
    fun nextPageKeepsTheFiltersSortOrder() {
        // The view model is built directly on the repository from the global Koin context, with no
        // activity, so only its LiveData is read.
        val vm = SparePartViewModel(get(SparePartRepository::class.java))
        // runBlocking returns only after the first page (two parts, sorted by name) has loaded, so
        // that filter is in place before the next page is requested.
        runBlocking { vm.getSparePart(SparePartFilter(limit = 2, sortType = "name")) }
        // The two titles expected below follow the name order of the first filter; a page fetched
        // in a different sort order would give other parts.
        vm.getMoreSparePart(2)
        car.waitFor { vm.moreSparePartList.value != null }
        assertEquals(listOf("Kampas rem depan", "Minyak rem"), vm.moreSparePartList.value!!.map { it.title })
    }

    /** Taps row [row] of the bar's filter [menu] (dialog [tag]) once its [rows] rows show. */
    private fun pick(screen: SparePartContainerActivity, menu: Int, tag: String, rows: Int, row: Int) {
        // The toolbar is found by type, starting from the window's decor view.
        val bar = screen.window.decorView.find(Toolbar::class.java) as Toolbar
        // Right after setup the menu may not hold the item yet, so the action waits until findItem
        // returns it.
        car.waitFor { bar.menu.findItem(menu) != null }
        // performIdentifierAction runs the item's action as a tap would; 0 passes no flags.
        bar.menu.performIdentifierAction(menu, 0)
        // Idling the main looper runs the pending fragment transaction, so the dialog can be found
        // by its tag.
        shadowOf(Looper.getMainLooper()).idle()
        // A dialog's content lives in its own window, so the search for its list starts from the
        // dialog window's decor view, not the activity's.
        val dialog = (screen.supportFragmentManager.findFragmentByTag(tag) as DialogFragment).dialog!!.window!!.decorView
        val choices = dialog.find(RecyclerView::class.java) as RecyclerView
        // Waiting for the expected row count makes sure the row index is present before layout and
        // click.
        car.waitFor { choices.adapter?.itemCount == rows }
        choices.measure(0, 0); choices.layout(0, 0, 1000, 2000)
        choices.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /** "All" (row 0, id 0) in the car or the part filter lists every part again after a filter was set. */
    @Test
    fun allInEitherFilterListsEveryPartAgain() {
        val screen = Robolectric.buildActivity(SparePartContainerActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.spare_part_list)
        car.waitFor { (list.adapter?.itemCount ?: 0) == 5 }
        // Each triple is a menu id, the tag of the dialog it opens, and that dialog's row count.
        // The car filter is checked first, then the part filter.
        for ((menu, tag, rows) in listOf(Triple(R.id.menu_car_filter, "carfilter", 3), Triple(R.id.menu_sparepart_filter, "sparepart", 4))) {
            // rows - 1 is the last row of each dialog.
            pick(screen, menu, tag, rows, rows - 1) // "Servis 20.000 km", "Filter"
            // The range 1..4 accepts any real narrowing without fixing a count: 0 would mean the
            // filter emptied the list, and 5 would mean nothing changed.
            car.waitFor { list.adapter!!.itemCount in 1..4 }
            pick(screen, menu, tag, rows, 0)
            car.waitFor { list.adapter!!.itemCount == 5 }
        }
    }

    @Test
    fun withoutAConnectionTheOfflineStateShows() {
        // Clearing the shadow ConnectivityManager's active network before the activity is built
        // means its first load already sees no connection.
        shadowOf(car.app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        val screen = Robolectric.buildActivity(SparePartContainerActivity::class.java).setup().get()
        // The visibility checked is that of the offline title's parent view, not of the title
        // itself.
        val offline = screen.findViewById<View>(R.id.offline_title).parent as View
        car.waitFor { offline.visibility == View.VISIBLE }
        // The adapter must be attached (the !! throws otherwise) yet hold no rows while offline.
        assertEquals(0, screen.findViewById<RecyclerView>(R.id.spare_part_list).adapter!!.itemCount)
    }
}
