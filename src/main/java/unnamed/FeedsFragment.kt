/*
 * Shows the items of one feed category in a two-column grid. The category tag is passed in through
 * newInstance. When the view is created, the fragment reads the tag and asks FeedsViewModel,
 * inside a coroutine, to load data for it. It then attaches LiveData observers that show or hide
 * the progress bar, the offline layout and layoutFeeds, and that refill the adapter. Tapping an
 * item opens FeedsContainerActivity with the detail entry at the same position. All observers are
 * tied to viewLifecycleOwner, so they stop when the fragment's view is destroyed.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.GridLayoutManager
import id.co.sellara.mitsubishimotors.R
import id.co.sellara.mitsubishimotors.features.feednews.FeedsContainerActivity
import id.co.sellara.mitsubishimotors.features.feednews.model.ItemFeedModel
import kotlinx.android.synthetic.main.fragment_feeds.*
import kotlinx.coroutines.launch
import org.jetbrains.anko.support.v4.dip
import org.jetbrains.anko.support.v4.intentFor
import org.koin.androidx.viewmodel.ext.android.viewModel

class FeedsFragment : BaseFragment() {
    private val feedsViewModel by viewModel<FeedsViewModel>()

    /**
     * FEED_TAG_KEY is the bundle key. The *_KEY values are tags built from the class's full name
     * plus a suffix, and checkFeeds and the click listener compare the stored tag against them.
     */
    companion object {
        private val TAG = FeedsFragment::class.java.name
        val NEWS_KEY = "$TAG" + "_NEWS"
        val EVENT_KEY = "$TAG" + "_EVENT"
        val TIPS_KEY = "$TAG" + "_TIPS"
        val LIFE_KEY = "$TAG" + "_LIFE"
        val VIDEO_KEY = "$TAG" + "_VIDEO"
        val INFOGRAPHIC_KEY = "$TAG" + "_INFOGRAPHIC"
        val FEED_TAG_KEY = "feedstagkey"
        val ARG_TYPE = "$TAG" + "_TYPE"

        // The tag is stored under FEED_TAG_KEY and read back from arguments in onViewCreated,
        // checkFeeds and the click handler.
        fun newInstance(tag:String): FeedsFragment {
            return FeedsFragment().apply {
                arguments =
                    bundleOf(
                        FEED_TAG_KEY to tag
                    )
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as BaseActivity).supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feeds, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val feedtag = arguments?.getString(FEED_TAG_KEY)

        // With no tag, only a message is shown and no load is requested.
        launch {
            if (feedtag == null) {
                showMessage("No data")
            }else {
                feedsViewModel.loadData(feedtag)
            }
        }

        feedsViewModel.errorEventData.observe(viewLifecycleOwner) { showError(it) }
        observeLoading()
        checkOffline()
        checkFeeds()
        setupRecyclerViews()
    }

    private fun checkFeeds() {
        // layoutFeeds stays hidden until loadingLive emits. Only true shows it; false or null
        // hides it.
        layoutFeeds.gone()
        feedsViewModel.loadingLive.observe(viewLifecycleOwner){ loading ->
            if (loading == true)
                layoutFeeds.visible()
            else
                layoutFeeds.gone()
        }
        // For example, the tag VIDEO_KEY produces "Belum ada Video untuk saat ini". A missing or
        // unknown tag falls back to "berita terbaru".
        tvEmpty.text = "Belum ada ${
            when (arguments?.getString(FEED_TAG_KEY)) {
                NEWS_KEY -> "News"
                EVENT_KEY -> "Event"
                LIFE_KEY -> "Lifestyle"
                TIPS_KEY -> "Tips and Tricks"
                VIDEO_KEY -> "Video"
                INFOGRAPHIC_KEY -> "Infographic"
                else -> "berita terbaru"
            }
        } untuk saat ini"
    }

    private fun checkOffline(){
        layoutOffline.gone()
        feedsViewModel.noInternetEventData.observe(viewLifecycleOwner){ isNoInternet ->
            if (isNoInternet)
                layoutOffline.visible()
            else
                layoutOffline.gone()
        }
    }

    private fun observeLoading() {
        progressBar.gone()
        feedsViewModel.loadingStateData.observe(viewLifecycleOwner) { loading ->
            if (loading)
                progressBar.visible()
            else
                progressBar.gone()
        }
    }

    private fun setupRecyclerViews() {
        // With no context the adapter is null, so feed updates are dropped and the grid gets no
        // adapter.
        val feedsAdapter = context?.run {
            FeedAdapter(this, ArrayList<ItemFeedModel>())
        }
        feedsViewModel.feedItems.observe(viewLifecycleOwner) {
            // Each emission replaces the adapter's contents with a mutable copy of the list.
            feedsAdapter?.updateFeeds(it.toMutableList())
        }
        rvFeeds.visible()
        rvFeeds.layoutManager = GridLayoutManager(rvFeeds.context, 2)
        rvFeeds.adapter = feedsAdapter
        // Spacing values are 4dp, converted to pixels with dip.
        rvFeeds.addItemDecoration(EqualSpacingItemDecoration(dip(4), dip(4), false))
        // The position indexes detailFeedList directly, so that list must be at least as long as
        // the adapter's list or the lookup throws. Video items pass only "data" and the
        // "feedsdetailvideo" flag. Other items also pass the adapter item's id as a string, which
        // may be null, together with the "feedsdetail" flag.
        rvFeeds.setOnItemClickListener { recyclerView, position, view ->
            startActivity(
                if (arguments?.getString(FEED_TAG_KEY) == VIDEO_KEY){
                    intentFor<FeedsContainerActivity>()
                        .putExtras(bundleOf(
                            "data" to feedsViewModel.detailFeedList[position]
                        ))
                        .putExtra("feedsdetailvideo", true)
                }
                else{
                    intentFor<FeedsContainerActivity>()
                        .putExtras(bundleOf(
                            "data" to feedsViewModel.detailFeedList[position],
                            "id" to feedsAdapter?.getFeed(position)?.id?.toString()
                        ))
                        .putExtra("feedsdetail", true)
                }
            )
        }
    }
}
