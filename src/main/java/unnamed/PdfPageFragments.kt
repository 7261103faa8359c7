/*
 * Each page shares UserManualViewModel with its activity and reads its page number from the
 * arguments that create sets. It re-renders into a full-width ImageView whenever searchQueryLive
 * changes, and onDestroyView tells the view model to close the page.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/** One page of the owner manual in the online viewer's pager, rendered by the screen's view model with the search matches marked. */
class PdfPageFragments : Fragment() {
    private val viewModel by sharedViewModel<UserManualViewModel>()
    private val page get() = requireArguments().getInt(PAGE)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        ImageView(requireContext()).apply { adjustViewBounds = true }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Draws once without marks while no query is set. When a value exists, observe delivers it
        // at once, so drawing here as well would render twice.
        if (viewModel.searchQueryLive.value == null) render(view as ImageView, null)
        viewModel.searchQueryLive.observe(viewLifecycleOwner) { query -> render(view as ImageView, query) }
    }

    private fun render(view: ImageView, query: String?) {
        val width = resources.displayMetrics.widthPixels
        // Height is the width times 1.414, truncated, e.g. 1080 px wide renders at 1080 by 1527.
        view.setImageBitmap(viewModel.renderPage(page, query, width, (width * 1.414f).toInt()))
    }

    override fun onDestroyView() {
        viewModel.closePage(page)
        super.onDestroyView()
    }

    companion object {
        private const val PAGE = "page"

        fun create(position: Int) = PdfPageFragments().apply { arguments = bundleOf(PAGE to position) }
    }
}
