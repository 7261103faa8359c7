/*
 * Lets the user choose which menus sit in the favorite grid. onCreate reads a MenuModel from the
 * intent extra "more menu", and populateMenus splits its "more" categories into a favorite list
 * and an other list, shown in two four-column grids. Tapping an item moves it between the grids,
 * and menuItems is kept equal to the favorite list after each move. Save posts the joined ids
 * through HomeScreenViewModel, whose resultData observer hides the progress bar and then either
 * opens the menu page or shows the error.
 */
package id.co.sellara.mitsubishimotors.features.home

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.home.model.MenuModel
import id.co.sellara.mitsubishimotors.features.home.model.MenuObject
import id.co.sellara.mitsubishimotors.features.home.model.PostMenuItem
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import unnamed.BaseActivity
import unnamed.ClickThrottleListener
import unnamed.HomeScreenViewModel
import unnamed.OtherMenuAdapter
import unnamed.FavoriteMenuAdapter
import unnamed.NavigationRouter
import unnamed.buildAlertDialog
import unnamed.setOnItemClickListener

class EditMenuActivity : BaseActivity() {
    /**
     * Created in populateMenus; the click handlers read its currentList to find the tapped item.
     */
    lateinit var favoriteAdapter: FavoriteMenuAdapter
    internal lateinit var otherAdapter: OtherMenuAdapter
    var menuModel: MenuModel? = null
    private val menuViewModel by viewModel<HomeScreenViewModel>()
    /**
     * Starts empty and is filled only by the click handlers, so save stays disabled until the
     * first move; its ids form the saved body.
     */
    private var menuItems: MutableList<MenuObject> = mutableListOf()
    private val localStorage: NavigationRouter by inject()

    companion object


    private fun observeViewModel() {

        // Idle shows the progress bar; Success and Error both hide it before logging the save
        // outcome.
        menuViewModel.resultData.observe(this) { response ->
            when (response) {

                is HomeScreenViewModel.Result.Success -> {

                    findViewById<ProgressBar>(R.id.pb_loading_edit).visibility = View.GONE
                    setMoengageLogEvent("Menu Management - Save") {
                        add("success_status" to true)
                    }
                    // Navigates away only after the server accepted the new favorites.
                    localStorage.openMenuPage(this)
                }

                is HomeScreenViewModel.Result.Error -> {
                    findViewById<ProgressBar>(R.id.pb_loading_edit).visibility = View.GONE
                    setMoengageLogEvent("Menu Management - Save") {
                        add("success_status" to false)
                    }
                    // The user stays on this screen with the current selection, so they can try
                    // saving again.
                    showErrorMessage(response.error)
                }

                is HomeScreenViewModel.Result.Idle -> {
                    findViewById<ProgressBar>(R.id.pb_loading_edit).visibility = View.VISIBLE
                }
            }
        }
    }


    private fun checkSaveButtonVisibility() {
        // Save is only enabled when exactly four favorite menus are chosen.
        findViewById<TextView>(R.id.title_toolbar_save).isEnabled = (menuItems.size == 4)
    }


    private fun setupListeners() {

        // Sets the initial save state; with menuItems still empty this disables the button.
        checkSaveButtonVisibility()

        // Inside the ClickThrottleListener object, this would mean that object, so the activity is
        // captured here.
        val self = this

        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener {
            // Runs the overridden onBackPressed, which also finishes the activity.
            self.onBackPressed()
            self.setMoengageLogEvent("Menu Management - Bounced") {
                add("current_page" to "Edit Menu")
            }
        }

        findViewById<RecyclerView>(R.id.rv_menu_favorite_edit).apply {
            setOnItemClickListener { _, position, _ ->

                if (position != RecyclerView.NO_POSITION) {
                    // get item which you clicked
                    val item = favoriteAdapter.currentList[position]

                    // create new list without item which you clicked
                    val effectList = favoriteAdapter.currentList.filter {
                        // Removes by equality, so every entry equal to the tapped item leaves the
                        // favorite list.
                        it != item
                    }

                    // update this list on recyclerView
                    favoriteAdapter.submitList(effectList)

                    // change data on variable menuItems
                    menuItems.clear()
                    // Example: favorites [A,B,C,D], tap B: favorites become [A,C,D], B is appended
                    // to the end of the other grid, menuItems has 3 items and save is disabled.
                    menuItems.addAll(effectList)

                    // get new list for other adapter
                    val mutableListOther: MutableList<MenuObject> = mutableListOf()
                    mutableListOther.addAll(otherAdapter.currentList)
                    mutableListOther.add(item)

                    // update data on other adapter
                    otherAdapter.submitList(mutableListOther)

                    // check save button visibility
                    checkSaveButtonVisibility()
                }

            }
        }

        findViewById<RecyclerView>(R.id.rv_menu_other_edit).apply {
            setOnItemClickListener { _, position, _ ->
                if (position == RecyclerView.NO_POSITION) return@setOnItemClickListener
                // get item which you clicked
                val item = otherAdapter.currentList[position]

                // Checks the adapter list, not menuItems; they can differ before the first move
                // because menuItems starts empty.
                if (favoriteAdapter.currentList.size < 4) {
                    // create new list without item which you clicked
                    val effectList = otherAdapter.currentList.filter {
                        it != item
                    }

                    // update this list on recyclerView
                    otherAdapter.submitList(effectList)

                    // get new list for favorite adapter
                    val mutableListFavorite: MutableList<MenuObject> = mutableListOf()
                    mutableListFavorite.addAll(favoriteAdapter.currentList)
                    mutableListFavorite.add(item)

                    // update data on favorite adapter
                    favoriteAdapter.submitList(mutableListFavorite)

                    // change data on variable menuItems
                    menuItems.clear()
                    // Example: favorites [A,C,D], tap E in other: favorites become [A,C,D,E],
                    // menuItems has 4 items and save is enabled.
                    menuItems.addAll(mutableListFavorite)

                    // check save button visibility
                    checkSaveButtonVisibility()
                } else {
                    // send alert because already 4 item on favorite
                    self.buildAlertDialog {
                        setTitle("Attention")
                        setMessage("Favorite menu can only accommodate 4 item")
                        setNegativeText("Ok") {
                            it.dismiss()
                        }
                    }.show()
                }

            }
        }

        findViewById<TextView>(R.id.title_toolbar_save).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(view: View) {
                // on save
                self.launch {
                    // Example: menuItems with ids 3, 7, 9 and 12 gives the string "3,7,9,12", in
                    // favorite-grid order.
                    val body = PostMenuItem(
                        // collect all id using comma separator for splitter.
                        menuItems.map { it.id }.joinToString(","),
                        ""
                    )

                    setMoengageLogEvent("Menu Management - Save") {
                        add("current_page" to "Edit Menu")
                    }
                    // The outcome is not returned here; it arrives through the resultData observer
                    // set up in observeViewModel.
                    menuViewModel.addFavMenu(body)
                }
            }
        })

    }

    private fun populateMenus(data: MenuModel) {
        // initialize adapter
        favoriteAdapter = FavoriteMenuAdapter()
        // New adapter instances replace any earlier ones, and the grids below are bound to them.
        otherAdapter = OtherMenuAdapter()

        // check given data
        val categoryMoreOther = data.more.filter {
            // When several categories match, flatMap joins their menus in category order; when
            // none match, the grid is empty.
            it.category_code == "other-service"
        }

        // loop out for serving menu on other
        val tempListOther = categoryMoreOther.flatMap {
            it.menu
        }

        // check given data
        val categoryMoreFavorite = data.more.filter {
            it.category_code == "favorite"
        }

        // loop out for serving menu on favorite
        val tempListFavorite = categoryMoreFavorite.flatMap {
            it.menu
        }

        findViewById<RecyclerView>(R.id.rv_menu_favorite_edit).apply {
            // Four spans per row, matching the four-item favorite limit.
            layoutManager = GridLayoutManager(this@EditMenuActivity, 4)
            adapter = favoriteAdapter
        }

        findViewById<RecyclerView>(R.id.rv_menu_other_edit).apply {
            layoutManager = GridLayoutManager(this@EditMenuActivity, 4)
            adapter = otherAdapter
        }

        // Lists are submitted after the adapters are attached, so the grids show them.
        favoriteAdapter.submitList(tempListFavorite)
        otherAdapter.submitList(tempListOther)

    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Ensures the activity closes after the default back handling.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_menu)
        // Null when the extra is absent, in which case populateMenus is skipped.
        menuModel = intent.getParcelableExtra("more menu")


        menuModel?.let {
            populateMenus(it)
        }

        setMoengageLogEvent("Menu Management - Edit Form") {
            add("current_page" to "Edit Menu")
        }

        // Observing is set up before the listeners, so a save started from them is always seen.
        observeViewModel()
        setupListeners()
    }


}
