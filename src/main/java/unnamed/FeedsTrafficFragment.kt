/*
 * Builds the traffic feed screen in code with Anko: a padded constraint layout holding a list, a
 * centered progress bar, a centered loading block (image above text) and a centered status image.
 * Each widget observes one LiveData of the shared FeedsViewModel through viewLifecycleOwner and
 * shows or hides itself, while the list gets a new TrafficAdapter whenever traffic data arrives.
 * onViewCreated then starts fetchTraffic, after onCreateView has registered every observer, so the
 * results of that request reach the views.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import kotlinx.coroutines.launch
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.constraint.layout.matchConstraint
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.progressBar
import org.jetbrains.anko.recyclerview.v7.recyclerView
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.wrapContent
import org.koin.androidx.viewmodel.ext.android.viewModel

class FeedsTrafficFragment : BaseFragment() {

    companion object {

        val TAG = FeedsTrafficFragment::class.java.name

        fun newInstance(): FeedsTrafficFragment {

            val fragment = FeedsTrafficFragment()

            // Tags the instance with the "traffic" type under the key FeedsFragment defines;
            // create the fragment through this method so that argument is present.
            fragment.arguments = bundleOf(FeedsFragment.ARG_TYPE to "traffic")

            return fragment
        }
    }

    /**
     * Koin resolves this lazily on first access, which happens inside onCreateView; every observer
     * below shares this one instance.
     */
    private val viewModel: FeedsViewModel by viewModel()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = UI {

        constraintLayout {

            layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)

            // Converts 10 dp to pixels for the screen density, for example 20 px at density 2, and
            // applies it to all four sides.
            dip(10).let {

                setPadding(it, it, it, it)
            }

            recyclerView {

                layoutManager = LinearLayoutManager(context)

                // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed
                // and is registered again when the view is rebuilt.
                viewModel.getTrafficData().observe(viewLifecycleOwner) {

                    // the fragment itself is the coroutine scope here
                    launch {

                        // A null list yields a null adapter, which clears the list; each non-null
                        // emission replaces the whole adapter.
                        adapter = it?.let { TrafficAdapter(it) }
                    }
                }

                addItemDecoration(EqualSpacingItemDecoration(dip(4), dip(4), true))

            }.lparams(matchParent, matchParent)

            progressBar {

                id = R.id.progressBar

                // Stays hidden until progressLive emits true.
                gone()

                viewModel.progressLive.observe(viewLifecycleOwner) {

                    if (it) visible() else gone()
                }

            }.lparams(wrapContent, wrapContent) {

                // A value of 0 is ConstraintLayout's parent id, so tying all four edges to the
                // parent centers the bar.
                topToTop = 0
                bottomToBottom = 0
                startToStart = 0
                endToEnd = 0
            }

            constraintLayout {

                id = R.id.loadingLayout

                gone()

                viewModel.loadingLive.observe(viewLifecycleOwner) {

                    // The comparison with true keeps the block hidden when the value is null as
                    // well as when it is false.
                    if (it == true) visible() else gone()
                }

                val loadingImage = imageView {

                    id = R.id.loadingImage

                    setImageRes(R.drawable.img_loading)

                }.lparams(dip(70), dip(70)) {

                    startToStart = 0
                    endToEnd = 0
                }

                // Creates a plain TextView through the Anko factory, with no theme override.
                ankoView({ TextView(it) }, theme = 0) {

                    typeface = ResourcesCompat.getFont(context, R.font.regular)

                    id = R.id.loadingText

                    applyTextStyle()

                    textSize = 14f

                    gravity = Gravity.CENTER

                    setTextRes(R.string.loading_message)

                }.lparams(matchConstraint, wrapContent) {

                    // Places the text under the image; matchConstraint lets its width stretch
                    // between the parent's start and end edges.
                    topToBottom = loadingImage.id
                    startToStart = 0
                    endToEnd = 0
                }

            }.lparams(matchConstraint, wrapContent) {

                topToTop = 0
                bottomToBottom = 0
                startToStart = 0
                endToEnd = 0
            }

            imageView {

                id = R.id.statusImage

                // Stays hidden until imageLive emits true.
                gone()

                setImageRes(R.drawable.img_status)

                viewModel.imageLive.observe(viewLifecycleOwner) {

                    if (it) visible() else gone()
                }

            }.lparams(dip(100), dip(100)) {

                topToTop = 0
                bottomToBottom = 0
                startToStart = 0
                endToEnd = 0
            }
        }
    }.view

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {

        super.onViewCreated(view, savedInstanceState)

        // Each time the view is created, a new fetch starts, tagged with this fragment's class
        // name.
        launch {

            viewModel.fetchTraffic(TAG)
        }
    }

    override fun onDestroyView() {

        super.onDestroyView()

    }
}
