/*
 * Shows one tab of notifications as a list, with empty, offline and loading states built in code
 * using the Anko layout DSL. The notification type passed to newInstance is stored in the fragment
 * arguments. It is read back on each resume to load the list, to choose analytics events, and to
 * report unread state to a view model shared with the host activity. The view only observes
 * LiveData from NotificationViewModel: visibility flags switch the state layers, the list feeds
 * the adapter, and selectedNotification, communityUrl and typeChanged start screens or send
 * events. A tapped item is routed by its action_type and is then marked read.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import id.co.sellara.mitsubishimotors.base.activity.WebViewActivity
import id.co.sellara.mitsubishimotors.features.notif.CommunityFeatureActivity
import id.co.sellara.mitsubishimotors.features.notif.model.NotificationModel
import kotlinx.coroutines.launch
import org.jetbrains.anko.alert
import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.bottomPadding
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.customView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.linearLayout
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.textView
import org.jetbrains.anko.topPadding
import org.jetbrains.anko.wrapContent
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.jetbrains.anko.support.v4.intentFor as fragmentIntentFor

class NotificationFragment : BaseVmFragment<NotificationViewModel>() {
    companion object {
        private val TAG: String = NotificationFragment::class.java.name
        /**
         * Bundle key for the notification type. setUserVisibleHint and handleTypeChanged map 0, 1
         * and 2 to the promo, reminder and order events and do nothing for any other value.
         */
        val typeKey: String = "typeNotif"

        /**
         * Builds the only argument this fragment reads. A fragment created without it gets 0 from
         * Bundle.getInt, which is treated as the promo type, because getInt falls back to 0 for a
         * missing key.
         */
        fun newInstance(typeNotif: Int): Fragment {
            val fragment = NotificationFragment()
            fragment.arguments = bundleOf(typeKey to typeNotif)
            return fragment
        }
    }

    override val viewModel: NotificationViewModel by viewModel()

    // Shared with the host activity
    private val activityViewModel: NotificationAdapterViewModel by sharedViewModel()

    /**
     * Opens the login deeplink with the flag set to true and then finishes the host activity, so
     * the user does not return to this screen.
     */
    override fun onAction() {
        launchDeeplink("sellara://login", true)
        activity?.finish()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = UI {
        // Empty state, offline state, progress bar and list are all children of this one root and
        // fill or centre on it, so they overlap. The list is added last, so it draws above the
        // state layers.
        constraintLayout {
            constraintLayout {
                // Starts hidden. From then on only isEmpty decides visibility, so the empty
                // message never shows before the view model reports it.
                gone()
                viewModel.isEmpty.observe(viewLifecycleOwner) { isEmpty ->
                    if (isEmpty) visible()
                    else gone()
                }

                imageView(R.drawable.nr_img_empty_notif) {
                    id = R.id.empty_icon
                }.lparams {
                    height = dip(120)
                    width = dip(120)
                    topToTop = parentId
                    bottomToTop = R.id.empty_text
                    startToStart = parentId
                    endToEnd = parentId
                    // Packed chains on both the icon and the text keep them together as one block
                    // centred vertically in the parent, instead of spreading them apart.
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }

                textView("Anda belum memiliki notifikasi untuk saat ini") {
                    typeface = ResourcesCompat.getFont(context, R.font.futura)
                    id = R.id.empty_text
                    textSize = 16f
                    gravity = Gravity.CENTER
                    customTypography()
                    leftPadding = dip(40)
                    rightPadding = dip(40)

                }.lparams {
                    width = wrapContent
                    height = wrapContent
                    topToBottom = R.id.empty_icon
                    topMargin = dip(16)
                    bottomToBottom = parentId
                    startToStart = parentId
                    endToEnd = parentId
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }

            }.lparams(matchParent, matchParent)

            // Offline layer, driven only by offlineMode and independent of isEmpty. If both flags
            // are true, both layers show on top of each other.
            constraintLayout {
                gone()
                viewModel.offlineMode.observe(viewLifecycleOwner) {
                    logD("offline mode -> $it")
                    if (it) visible()
                    else gone()
                }
                // Set directly instead of through lparams, so this layer fills the root like the
                // empty-state layer does.
                layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)

                imageView(R.drawable.nr_img_oops) {
                    id = R.id.empty_image
                }.lparams {
                    height = dip(160)
                    width = dip(160)
                    topToTop = parentId
                    bottomToTop = R.id.oops_text
                    startToStart = parentId
                    endToEnd = parentId
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }

                textView("Oops") {
                    id = R.id.oops_text
                    typeface = ResourcesCompat.getFont(context, R.font.futura)
                    textSize = 24f
                    gravity = Gravity.CENTER
                    customTitleTypography()
                }.lparams {
                    height = wrapContent
                    width = wrapContent
                    topToBottom = R.id.empty_image
                    topMargin = dip(8)
                    bottomToTop = R.id.no_internet_text
                    startToStart = parentId
                    endToEnd = parentId
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }

                textView("Tidak ada koneksi internet") {
                    id = R.id.no_internet_text
                    typeface = ResourcesCompat.getFont(context, R.font.futura)
                    textSize = 13f
                    gravity = Gravity.CENTER
                }.lparams {
                    height = wrapContent
                    width = wrapContent
                    topToBottom = R.id.oops_text
                    startToStart = parentId
                    endToEnd = parentId
                    bottomToBottom = parentId
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
            }

            // Centred spinner. After its initial hidden state, its visibility comes only from
            // viewModel.loading.
            progressBar {
                id = R.id.progressBar; gone()
                viewModel.loading.observe(viewLifecycleOwner) {
                    if (it) visible()
                    else gone()
                }
            }.lparams {
                width = wrapContent
                height = wrapContent
                topToTop = parentId
                bottomToBottom = parentId
                startToStart = parentId
                endToEnd = parentId
            }

            recyclerView {
                // A fresh adapter is made each time the view is built. The LiveData observers
                // below rebind it, so the list does not carry over from an earlier view.
                val adapterNotif = NotificationAdapter()
                layoutManager = LinearLayoutManager(context)
                adapter = adapterNotif
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))


                viewModel.notifications.observe(viewLifecycleOwner) {
                    adapterNotif.setItems(it)

                }

                // The last argument is the fragment type. The 99 fallback applies only when
                // arguments itself is null, since a missing key already yields 0.
                viewModel.hasUnread.observe(viewLifecycleOwner) {
                    activityViewModel.setShowTutorial(it, arguments?.getInt(typeKey) ?: 99)
                }

                // Click handling for a row: first log an analytics event, then route by
                // action_type, and finally mark the notification read.
                setOnItemClickListener { _, position, _ ->
                    if (position == RecyclerView.NO_POSITION) return@setOnItemClickListener

                    // The item is read once here for logging and extras. The when below fetches it
                    // again by the same position.
                    val data = adapterNotif.getItem(position)
                    setTdLogEvent("t107051_mymitsubishiapp_notificationdetail") {

                        add("current_page" to "Notification Detail")
                        add("user_id" to CachePrefs.userId)
                        add("notification_id" to data.id)
                        add("notification_title" to data.title)
                    }
                    logD("cek notification = ${adapterNotif.getItem(position).action_type}")

                    // "detail" and "promo" differ only in which body they send: description_detail
                    // or description. "survey" and "webview" send only the link. Unknown types
                    // fall to the else branch, which sends the link plus the deeplink and its
                    // label.
                    when (adapterNotif.getItem(position).action_type) {
                        "detail" -> startActivity(
                            intentFor<WebViewActivity>().putExtras(
                                bundleOf(
                                    AppConfig.keys.titleKey to data.title,
                                    AppConfig.keys.toolbarTitleKey to getString(R.string.title_detail_notification),
                                    AppConfig.keys.dataKey to data.description_detail,
                                    AppConfig.keys.deeplinkKey to data.deeplink,
                                    AppConfig.keys.textDeeplinkKey to data.deeplink_text
                                )
                            )
                        )
                        "promo" -> startActivity(
                            intentFor<WebViewActivity>().putExtras(
                                bundleOf(
                                    AppConfig.keys.titleKey to data.title,
                                    AppConfig.keys.toolbarTitleKey to getString(R.string.title_detail_notification),
                                    AppConfig.keys.dataKey to data.description,
                                    AppConfig.keys.deeplinkKey to data.deeplink,
                                    AppConfig.keys.textDeeplinkKey to data.deeplink_text
                                )
                            )
                        )
                        "survey" -> startActivity(
                            intentFor<WebViewActivity>().putExtras(
                                bundleOf(
                                    AppConfig.keys.toolbarTitleKey to getString(R.string.title_detail_notification),
                                    AppConfig.keys.linkKey to data.webview_link,
                                )
                            )
                        )
                        "webview" -> startActivity(
                            intentFor<WebViewActivity>().putExtras(
                                bundleOf(
                                    AppConfig.keys.toolbarTitleKey to getString(R.string.title_detail_notification),
                                    AppConfig.keys.linkKey to data.webview_link
                                )
                            )
                        )
                        "promo_popup" -> {

                            // Builds a dialog from the tapped item: image, title, description and
                            // an optional deeplink button. Its content is laid out vertically with
                            // 16dp padding.
                            ctx.alert {
                                customView {
                                    linearLayout {
                                        orientation = LinearLayout.VERTICAL
                                        padding = dip(16)

                                        imageView {
                                            loadImage(data.image)
                                        }.lparams(matchParent, wrapContent)

                                        textView {
                                            textSize = 16f
                                            customTypography()
                                            text = data.title
                                            topPadding = dip(16)
                                        }.lparams(matchParent, wrapContent)

                                        textView {
                                            textSize = 14f
                                            text = data.description
                                            topPadding = dip(8)
                                        }.lparams(matchParent, wrapContent)

                                        // The button is always created. Its visibility is set
                                        // after styling, based on the check below.
                                        val deeplinkButton = ankoView({ Button(it) }, theme = 0) {
                                            text = data.deeplink_text
                                            customTypography()
                                            setOnClickListener(object : SingleClickListener() {
                                                override fun onSingleClick(view: View?) {
                                                    // The button is only visible when deeplink is
                                                    // non-empty. The null check here just guards the
                                                    // call, so tapping does nothing when deeplink is
                                                    // null.
                                                    data.deeplink?.let {
                                                        NavigationUtils.openDeeplink(this@UI.ctx, it, false)
                                                    }
                                                }
                                            })
                                            typeface = ResourcesCompat.getFont(context, R.font.futura)
                                            backgroundResource = R.drawable.bg_promo_button
                                            textColorResource = R.color.promo_button_text
                                            rightPadding = dip(10)
                                            leftPadding = dip(10)
                                            topPadding = dip(2)
                                            bottomPadding = dip(2)
                                            setAllCaps(false)
                                            minHeight = dip(0)
                                            includeFontPadding = false
                                        }.lparams(matchParent, wrapContent) {
                                            topMargin = dip(8)
                                        }

                                        // The button is only shown when both a deeplink and its label exist
                                        if (!data.deeplink.isNullOrEmpty() && !data.deeplink_text.isNullOrEmpty()) {
                                            deeplinkButton.visible()
                                        } else {
                                            deeplinkButton.gone()
                                        }
                                    }
                                }
                            }.show()


                        }
                        "community_bettermode" -> {
                            // A null webview_link is passed as an empty string. Any resulting URL
                            // comes back through communityUrl, which observeCommunityUrl turns
                            // into the community screen.
                            viewModel.openCommunity(data.webview_link.orEmpty())
                        }
                        "notification" -> {
                            // The "notification" and "other" branches make different read calls,
                            // V2 and the original, both keyed by item_id. The general
                            // readNotification call further down still runs after either one.
                            launch {
                                viewModel.readPushNotificaitonV2(data.item_id)
                            }
                        }
                        "other" -> {
                            launch {
                                viewModel.readPushNotificaiton(data.item_id)
                            }

                        }
                        "community_webview" -> {
                            // Ignores the item's own link and opens a fixed deeplink.
                            NavigationUtils.openDeeplink(ctx, "sellara://maintenance", false)
                        }
                        else -> {
                            startActivity(
                                intentFor<WebViewActivity>().putExtras(
                                    bundleOf(
                                        AppConfig.keys.toolbarTitleKey to getString(R.string.title_detail_notification),
                                        AppConfig.keys.linkKey to data.webview_link,
                                        AppConfig.keys.deeplinkKey to data.deeplink,
                                        AppConfig.keys.textDeeplinkKey to data.deeplink_text
                                    )
                                )
                            )
                        }
                    }

                    // Runs after every branch, including the dialog and the read-call branches. A
                    // null id is sent as 0.
                    launch {
                        viewModel.readNotification(data.id ?: 0)
                    }
                }
            }.lparams(matchParent, matchParent)

        }

    }.view

    override fun onDestroy() {
        super.onDestroy()
        // Resets view-model state when the fragment itself is destroyed, not when only its view is
        // destroyed.
        viewModel.refreshState()
        logD("on destroy")
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, so returning from a detail screen refreshes the list. The type
        // is null only if arguments is null.
        launch {
            viewModel.getNotification(arguments?.getInt(typeKey))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackScreen("page_notification")
        // Shows a progress message before the observers are attached, so it is up before any data
        // arrives.
        showProgress("Loading")
        observeNotifications()
        observeCommunityUrl()
        observeType()
    }

    /**
     * Opens the detail screen whenever the view model publishes a non-null selection. Null values
     * are ignored.
     */
    fun observeNotifications() {
        viewModel.selectedNotification.observe(viewLifecycleOwner) { data ->
            data?.let { openNotificationDetail(it) }
        }
    }

    /**
     * Each emitted URL starts the community activity with it under "url_community". Because the
     * observer is tied to the view lifecycle, a value already held is delivered again when the
     * view is recreated.
     */
    fun observeCommunityUrl() {
        viewModel.communityUrl.observe(viewLifecycleOwner) {
            startActivity(
                fragmentIntentFor<CommunityFeatureActivity>().putExtras(
                    bundleOf(
                        "url_community" to it,
                    )
                )
            )
        }
    }

    /**
     * Detail screen for a selected notification. Unlike the list's "detail" branch, it sends
     * description rather than description_detail and includes the image, then logs an event with
     * the id, item_id, title and type.
     */
    private fun openNotificationDetail(data: NotificationModel.Data) {
        val bundle = bundleOf(
            AppConfig.keys.titleKey to data.title,
            AppConfig.keys.toolbarTitleKey to getString(R.string.title_detail_notification),
            AppConfig.keys.imageKey to data.image,
            AppConfig.keys.dataKey to data.description,
            AppConfig.keys.deeplinkKey to data.deeplink,
            AppConfig.keys.textDeeplinkKey to data.deeplink_text
        )

        setMoengageLogEvent("Notification Detail") {
            add("current_page" to "Notification Detail")
            add("success_status" to true)
            add("notification_id" to data.id)
            add("item_id" to data.item_id)
            add("notification_title" to data.title)
            add("notification_type" to data.type)
        }

        startActivity(fragmentIntentFor<WebViewActivity>().putExtras(bundle))
    }

    /**
     * When the tab becomes visible, sends two events for its type. The first is the success_status
     * event with true. Types outside 0 to 2 send nothing. The superclass call comes after the
     * events.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (isVisibleToUser) {
            when (arguments?.getInt(typeKey)) {
                0 -> {
                    trackMoengageEvent("Notification Promo", true)
                    trackTdEvent("t107056_mymitsubishiapp_notificationpromo")
                }
                1 -> {
                    trackMoengageEvent("Notification Reminder", true)
                    trackTdEvent("t107060_mymitsubishiapp_notificationreminder")
                }
                2 -> {
                    trackMoengageEvent("Notification Order", true)
                    trackTdEvent("t107055_mymitsubishiapp_notificationorder")
                }
            }
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    /**
     * The boolean is stored only as the success_status attribute. It does not decide whether any
     * other event is sent.
     */
    fun trackMoengageEvent(message: String, sendTd: Boolean) {
        setMoengageLogEvent(message) {
            add("current_page" to "Notification")
            add("success_status" to sendTd)
        }
    }

    fun trackTdEvent(message: String) {
        setTdLogEvent(message) {
            add("current_page" to "Notification")
            add("user_id" to CachePrefs.userId)
        }
    }

    fun observeType() {
        viewModel.typeChanged.observe(viewLifecycleOwner) {
            handleTypeChanged(it)
        }
    }

    /**
     * Sends the same per-type event as setUserVisibleHint, but with success_status false. The
     * decision is based only on the fragment's type argument.
     */
    private fun handleTypeChanged(changed: Boolean?) {
        when (arguments?.getInt(typeKey)) {
            0 -> trackMoengageEvent("Notification Promo", false)
            1 -> trackMoengageEvent("Notification Reminder", false)
            2 -> trackMoengageEvent("Notification Order", false)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
