/*
 * Builds the search results screen in code with the Anko DSL and wires each part to LiveData on
 * the activity-shared SearchViewModel. Results arrive through searchResults, are mapped to
 * ItemFeedModel and are pushed into a two-column grid. Meanwhile loadingStateData, isEmpty and
 * noInternetEventData toggle a centred progress bar, an empty-result panel and a full-screen
 * offline panel. Tapping a card opens FeedsContainerActivity with the matching entry from
 * listData, and once the view is laid out a screen-view analytics event is sent.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import id.co.sellara.mitsubishimotors.features.feednews.FeedsContainerActivity
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemFeedModel
import kotlinx.coroutines.launch
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.dimen
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.intentFor
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.padding
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textView
import org.jetbrains.anko.wrapContent
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class SearchFragment : BaseViewModelFragment<SearchViewModel>(){


    /**
     * Koin's sharedViewModel scopes the instance to the host activity, so other fragments of that
     * activity see the same search state.
     */
    private val searchViewModel: SearchViewModel by sharedViewModel()

    private val sharedViewModel: CarNavigatorViewModel by sharedViewModel()


    override val viewModel: SearchViewModel
        get() = searchViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {


        return UI {
            constraintLayout {
                layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
                padding = dip(10)

                // Starts empty; every later change arrives through updateFeeds or clearFeeds from
                // the observers below.
                val feedsAdapter = FeedAdapter(context, ArrayList())

                recyclerView {
                    // Two equal columns; spacing between cards comes from the item decoration
                    // added below.
                    layoutManager = GridLayoutManager(context, 2)
                    adapter = feedsAdapter

                    // Each emission replaces the whole adapter content, with search result fields
                    // renamed onto the feed card model (data_id to id, image to photo, created to
                    // date).
                    viewModel.searchResults.observe(viewLifecycleOwner) { data ->
                        launch {
                            feedsAdapter.updateFeeds(
                                data.map {
                                    ItemFeedModel(
                                        id = it.data_id,
                                        photo = it.image,
                                        title = it.title,
                                        date = it.created
                                    )
                                }.toMutableList()
                            )
                        }
                    }

                    addItemDecoration(EqualSpacingItemDecoration(dip(4), dip(4), false))

                    // The tapped position indexes viewModel.listData, so that list has to hold the
                    // same entries in the same order as the cards currently on screen.
                    onItemClick { _, position, _ ->
                        startActivity(
                            intentFor<FeedsContainerActivity>()
                                .putExtras(bundleOf("data" to viewModel.listData[position]))
                                .putExtra("feedsdetail", true)
                        )
                    }

                }.lparams(matchParent, matchParent)

                // Hidden until loadingStateData emits true; the four parent constraints centre it
                // over the grid.
                progressBar {
                    id = R.id.progressBar
                    gone()

                    viewModel.loadingStateData.observe(viewLifecycleOwner) { isLoading ->
                        if (isLoading) visible() else gone()
                    }
                }.lparams() {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }

                // Clearing the adapter when this panel appears means an empty result also removes
                // cards left over from the previous search instead of leaving them under the
                // panel.
                constraintLayout() {
                    id = R.id.emptyContainer
                    gone()


                    viewModel.isEmpty.observe(viewLifecycleOwner) { isEmpty ->
                        if (isEmpty) {
                            feedsAdapter.clearFeeds()
                            visible()
                        } else gone()
                    }


                    imageView {
                        id = R.id.emptyImage

                        setImageRes(R.drawable.emptySearchIcon)
                    }.lparams(dimen(R.dimen.emptyIconSize), dimen(R.dimen.emptyIconSize)) {
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }

                    textView {
                        typeface = ResourcesCompat.getFont(context, R.font.primary)
                        id = R.id.emptyText
                        applyPrimaryTextStyle()
                        textSize = 14f
                        gravity = Gravity.CENTER

                        text = "Pencarian tidak ditemukan"
                        setTextColorRes(R.color.emptyTextColor)
                    }.lparams(emptyLayoutValue(), wrapContent){
                        // Places the message 12dp below the icon, with both centred horizontally
                        // inside the panel.
                        topToBottom = R.id.emptyImage
                        topMargin = dip(12)

                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }.lparams(emptyLayoutValue(), wrapContent){
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                }

                // Added last, so while visible it draws above the grid and the other panels; it
                // fills the parent and shows only while noInternetEventData emits true.
                constraintLayout {
                    gone()

                    viewModel.noInternetEventData.observe(viewLifecycleOwner) { show ->
                        if (show) visible() else gone()
                    }

                    layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)

                    imageView {
                        id = R.id.imageId
                        setImageRes(R.drawable.noInternetIcon)
                    }.lparams(dip(160), dip(160)) {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToTop = R.id.titleId
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        // The packed chain from image to title to subtitle keeps the three views
                        // together as one block centred vertically in the panel; each link needs
                        // constraints on both sides for the chain to form.
                        verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    }

                    textView {
                        typeface = ResourcesCompat.getFont(context, R.font.primary)
                        id = R.id.titleId

                        textSize = 24f
                        gravity = Gravity.CENTER
                        text = "Oops"

                        applyPrimaryTextStyle()
                    }.lparams {
                        topToBottom = R.id.imageId
                        topMargin = dip(8)
                        bottomToTop = R.id.subtitleId
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    }

                    textView {
                        typeface = ResourcesCompat.getFont(context, R.font.primary)
                        id = R.id.subtitleId
                        textSize = 13f
                        gravity = Gravity.CENTER
                        text = "Tidak ada koneksi internet"
                    }.lparams {
                        topToBottom = R.id.titleId
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                        bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                        verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                    }

                }

            }
        }.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Posting defers the event until the view has been attached and the current layout pass
        // has run.
        view.post {
            trackSearchScreen()
        }
    }

    /**
     * Logs the search screen view with the page label and the current user id; onViewCreated calls
     * it once per view creation.
     */
    fun trackSearchScreen() {
        setTdLogEvent("t107062_mymitsubishiapp_searchmymitsubishi") {
            add("current_page" to "My Garage - Search")
            add("user_id" to UserSession.getUserId())
        }
    }

}
