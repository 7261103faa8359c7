/*
 * Shows a MenuModel taken from the fragment arguments as three four-column grids: favorite, new
 * and other-service. It also turns a tapped menu item into navigation. onViewCreated reads the
 * model, builds the adapters and grids, logs an opening event, then wires the click listeners and
 * starts observing the shared view model. Each tap goes through handleNavigation, which opens the
 * link itself, starts the web view activity, or hands the link to menuViewModel.routeMiniLoyalty.
 * NavigationEvents from loginEventData then either open the link or show a login, add-vehicle or
 * complete-profile prompt.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivityV3
import id.co.sellara.mitsubishimotors.features.home.EditMenuActivity
import id.co.sellara.mitsubishimotors.features.home.model.MenuModel
import id.co.sellara.mitsubishimotors.features.home.model.MenuObject
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class MoreMenuDialog : BaseDialogFragment() {
    /**
     * The three adapters are assigned only in bindMenuModel, and the grid click listeners read
     * their currentList by the tapped position.
     */
    lateinit var adapterRVFavorite: MenuListAdapter
    lateinit var adapterRVNew: MenuListAdapter
    lateinit var adapterRVOther: MenuListAdapter
    private val appService: AppService by inject()
    /**
     * Resolved through sharedViewModel, so the instance is scoped to the host activity rather than
     * to this dialog.
     */
    val menuViewModel: HomeScreenViewModel by sharedViewModel()

    /**
     * Kept after onViewCreated so the edit button can pass the same model on to EditMenuActivity
     * under the "more menu" key; stays null when the arguments lack it.
     */
    private var menuModel: MenuModel? = null

    companion object {
        /**
         * The bundle should carry a MenuModel under "more menu", since onViewCreated reads it from
         * that key and binds the grids only when it is present.
         */
        fun newInstance(bundle: Bundle): MoreMenuDialog {
            val fragment = MoreMenuDialog()
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The alert is built on the activity and shown, then this dialog is dismissed at once, so the
     * prompt stays up on its own; the yes label is wired through setNegativeButton and opens the
     * add-vehicle link.
     */
    private fun showAddVehicleDialog() {
        requireActivity().alert {
            setMessage("You should add new car to your vehicle list. Do it now?")
            setNegativeButton(android.R.string.yes) { openUrl("sellara://vehicle?type=add") }
            setPositiveButton(android.R.string.no) { it.dismiss() }
        }.show()
        dismiss()
    }

    /**
     * Same pattern as showAddVehicleDialog: show the activity alert, dismiss this dialog, and open
     * the edit-profile link on yes.
     */
    private fun showProfileIncompleteDialog() {
        requireActivity().alert {
            setMessage("Profile Anda belum lengkap, lengkapi sekarang?")
            setNegativeButton(android.R.string.yes) { openUrl("sellara://editprofile") }
            setPositiveButton(android.R.string.no) { it.dismiss() }
        }.show()
        dismiss()
    }

    /**
     * Unlike the other two prompts it sets an icon and no message; yes opens the login link and
     * cancel only closes the alert.
     */
    private fun showLoginDialog() {
        requireActivity().alert {
            setIconRes(AlertIcons.ALERT)
            setNegativeButton(android.R.string.yes) { openUrl("sellara://login") }
            setPositiveButton(android.R.string.cancel) { it.dismiss() }
        }.show()
        dismiss()
    }

    /**
     * Observed with the fragment itself as lifecycle owner, so events arrive only while it is
     * active. ContinueOpenLink opens the link, records it and closes the dialog. Each of the other
     * three events logs a "Pop Up Tracking" event with its own show_reason and then shows the
     * matching prompt.
     */
    private fun observeNavigationEvents() {
        menuViewModel.loginEventData.observe(this) { event ->
            when (event) {
                is HomeScreenViewModel.NavigationEvent.ContinueOpenLink -> {
                    openUrl(event.link)
                    recordDeepLink(event.link)
                    dismiss()
                }
                is HomeScreenViewModel.NavigationEvent.UserNeedCreateVehicle -> {
                    setMoengageLogEvent("Pop Up Tracking") {
                        add("current_page" to "HOME")
                        when (event.link) {
                            "sellara://testdrive?type=main" -> add("user_access" to "TEST_DRIVE")
                            "sellara://servicebooking?type=main" -> add("user_access" to "SERVICE_BOOKING")
                            "sellara://vehicle?type=main" -> add("user_access" to "MY_VEHICLE")
                        }
                        add("show_reason" to "NEED_VEHICLE_TO_USE_FEATURES")
                    }
                    showAddVehicleDialog()
                }
                is HomeScreenViewModel.NavigationEvent.UserNotLoggedIn -> {
                    // Same tracking shape as above, with the login-required reason.
                    setMoengageLogEvent("Pop Up Tracking") {
                        add("current_page" to "HOME")
                        when (event.link) {
                            "sellara://testdrive?type=main" -> add("user_access" to "TEST_DRIVE")
                            "sellara://servicebooking?type=main" -> add("user_access" to "SERVICE_BOOKING")
                            "sellara://vehicle?type=main" -> add("user_access" to "MY_VEHICLE")
                        }
                        add("show_reason" to "LOGIN_REQUIRED_TO_ACCESS_FEATURES")
                    }
                    showLoginDialog()
                }
                is HomeScreenViewModel.NavigationEvent.UserNeedUpdateProfile -> {
                    // Same tracking shape again, with the incomplete-profile reason.
                    setMoengageLogEvent("Pop Up Tracking") {
                        add("current_page" to "HOME")
                        when (event.link) {
                            "sellara://testdrive?type=main" -> add("user_access" to "TEST_DRIVE")
                            "sellara://servicebooking?type=main" -> add("user_access" to "SERVICE_BOOKING")
                            "sellara://vehicle?type=main" -> add("user_access" to "MY_VEHICLE")
                        }
                        add("show_reason" to "NEED_COMPLETE_PROFILE_TO_ACCESS_FEATURES")
                    }
                    showProfileIncompleteDialog()
                }

            }
        }
    }

    /**
     * Chooses a route from validation first, then from code, then from type. Returns early once a
     * fixed link is handed to the view model.
     */
    private fun handleNavigation(menuObject: MenuObject) {
        // orEmpty turns a null type_link into an empty string for openUrl and routeMiniLoyalty.
        // The webview bundles below still pass the raw, possibly null, type_link.
        val link = menuObject.type_link.orEmpty()
        val code = menuObject.code
        Logger.log("cek menu dialog 1 = ${menuObject.validation}")
        Logger.log("cek menu dialog 2 = $code")
        Logger.log("cek menu dialog 3 = $link")
        // "login" and "complete-profile" send non-webview links through routeMiniLoyalty; any
        // other validation value, null included, opens links directly.
        when (menuObject.validation) {
            "login" -> {
                // These three codes replace type_link with a fixed link; only "service-booking"
                // also passes true.
                when (code) {
                    "my-vehicle" -> {
                        launch {
                            menuViewModel.routeMiniLoyalty("sellara://vehicle?type=main")
                        }
                        // The return skips the webview or link step below, so a matched code never
                        // uses type_link.
                        return
                    }
                    "mvr" -> {
                        launch {
                            menuViewModel.routeMiniLoyalty("sellara://mvrevamp?type=main")
                        }
                        return
                    }
                    "service-booking" -> {
                        launch {
                            menuViewModel.routeMiniLoyalty("sellara://servicebooking?type=main",true)
                        }
                        return
                    }
                }
                // Webview items start WebViewActivityV3 with an empty toolbar title and the item's
                // link, without going through menuViewModel.
                if (menuObject.type == "webview"){
                    val bundle = bundleOf(
                        WebFragment.toolbarTitleKey to "",
                        WebFragment.linkKey to menuObject.type_link
                    )
                    val intent = ActivityNavigator.createIntent(requireActivity(), WebViewActivityV3::class.java, emptyArray())
                    intent.putExtras(bundle)
                    startActivity(intent)
                }else{
                    // The view-model call runs inside launch, so its outcome reaches this dialog
                    // only through loginEventData.
                    launch {
                        menuViewModel.routeMiniLoyalty(link)
                    }
                }
            }
            "complete-profile" -> {
                // Runs the same steps as the "login" branch, with the same fixed links for the
                // same three codes.
                when (code) {
                    "my-vehicle" -> {
                        launch {
                            menuViewModel.routeMiniLoyalty("sellara://vehicle?type=main")
                        }
                        return
                    }
                    "mvr" -> {
                        launch {
                            menuViewModel.routeMiniLoyalty("sellara://mvrevamp?type=main")
                        }
                        return
                    }
                    "service-booking" -> {
                        launch {
                            menuViewModel.routeMiniLoyalty("sellara://servicebooking?type=main", true)
                        }
                        return
                    }
                }
                if (menuObject.type == "webview"){
                    val bundle = bundleOf(
                        WebFragment.toolbarTitleKey to "",
                        WebFragment.linkKey to menuObject.type_link
                    )
                    val intent = ActivityNavigator.createIntent(requireActivity(), WebViewActivityV3::class.java, emptyArray())
                    intent.putExtras(bundle)
                    startActivity(intent)
                }else{
                    launch {
                        menuViewModel.routeMiniLoyalty(link)
                    }
                }
            }
            else -> {
                // With no recognised validation, "mimate" always opens the maintenance link and
                // ignores type_link; other items open a webview or the link directly.
                if (code == "mimate"){
                    openUrl("sellara://maintenance")
                }else {
                    if (menuObject.type == "webview") {
                        val bundle = bundleOf(
                            WebFragment.toolbarTitleKey to "",
                            WebFragment.linkKey to menuObject.type_link
                        )
                        val intent = ActivityNavigator.createIntent(requireActivity(), WebViewActivityV3::class.java, emptyArray())
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }else{
                        openUrl(link)
                    }
                }
            }
        }
    }

    /**
     * Needs requireView, so it is called from onViewCreated after the layout exists.
     */
    private fun setupClickListeners() {
        requireView().findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                dismiss()
            }
        })

        requireView().findViewById<Button>(R.id.btn_edit_favorite_menu).setOnClickListener(object : ClickThrottleListener() {
            override fun onThrottledClick(v: View) {
                val intent = Intent(requireContext(), EditMenuActivity::class.java)
                // Passes the possibly null model on under the same "more menu" key it was read
                // from.
                intent.putExtra("more menu",menuModel)
                startActivity(intent)
                dismiss()
            }
        })

        // The position indexes the favorite adapter's currentList, so it relies on bindMenuModel
        // having assigned adapterRVFavorite.
        requireView().findViewById<RecyclerView>(R.id.rv_menu_favorite).setOnItemClickListener{ _, position, _ ->
            val currentItem = adapterRVFavorite.currentList[position]
            handleNavigation(currentItem)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_new_menu).setOnItemClickListener{ _, position, _ ->
            val currentItem = adapterRVNew.currentList[position]
            handleNavigation(currentItem)
        }
        requireView().findViewById<RecyclerView>(R.id.rv_other_service).setOnItemClickListener{ _, position, _ ->
            val currentItem = adapterRVOther.currentList[position]
            handleNavigation(currentItem)
        }
    }

    /**
     * Builds fresh adapters on each call. For each grid it keeps the categories whose
     * category_code matches and concatenates their menu lists in order, so two "favorite"
     * categories with 2 and 3 items give 5 cells. Categories with any other code are not shown.
     */
    private fun bindMenuModel(menuModel: MenuModel) {
        // Setup data bindings
        adapterRVFavorite = MenuListAdapter()
        adapterRVNew = MenuListAdapter()
        adapterRVOther = MenuListAdapter()

        requireView().findViewById<RecyclerView>(R.id.rv_menu_favorite).apply {
            // Four items per row in each grid.
            layoutManager = GridLayoutManager(requireContext(), 4)
            adapter = adapterRVFavorite
        }
        adapterRVFavorite.submitList(menuModel.more.filter { it.category_code == "favorite"}.flatMap { it.menu })

        requireView().findViewById<RecyclerView>(R.id.rv_new_menu).apply {
            layoutManager = GridLayoutManager(requireContext(), 4)
            adapter = adapterRVNew
        }
        // onEach sets isNewMenu on the MenuObject instances held in the model, so the flag stays
        // on those objects.
        adapterRVNew.submitList(menuModel.more.filter { it.category_code == "new"}.flatMap { it.menu }.onEach { it.isNewMenu = true })

        requireView().findViewById<RecyclerView>(R.id.rv_other_service).apply {
            layoutManager = GridLayoutManager(requireContext(), 4)
            adapter = adapterRVOther
        }
        adapterRVOther.submitList(menuModel.more.filter { it.category_code == "other-service"}.flatMap { it.menu })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.dialog_more_menu, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or differently typed entry yields null, and then nothing is bound.
        menuModel = arguments?.getParcelable<MenuModel>("more menu")
        menuModel?.let {
            bindMenuModel(it)
        }

        // Logged once per view creation, whether or not a model was found.
        setMoengageLogEvent("Menu Management - More Menu Dialog") {
            add("current_page" to "HOME")
        }

        // Listeners are wired after binding and before observation starts, all on the freshly
        // created view.
        setupClickListeners()
        observeNavigationEvents()
    }

    /**
     * Only calls super; the adapters and observer are not released here.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
