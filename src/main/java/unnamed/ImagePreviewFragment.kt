package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf

class ImagePreviewFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        return UiComposer.compose(this) {
            frameLayout {
                lparams(
                    width = matchParent,
                    height = wrapContent
                )

                imageView {
                    // A null URL is passed if arguments lack "imageUrl"; newInstance always sets
                    // it.
                    loadWithOptions(arguments?.getString("imageUrl"))
                }.lparams(
                    width = matchParent,
                    height = matchParent
                )
            }
        }.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object ArgsFactory {
        /**
         * Passing the URL through arguments rather than a field lets it survive when the system
         * recreates the fragment.
         */
        fun newInstance(imageUrl: String): ImagePreviewFragment {
            return ImagePreviewFragment().apply {
                arguments = bundleOf("imageUrl" to imageUrl)
            }
        }
    }
}
