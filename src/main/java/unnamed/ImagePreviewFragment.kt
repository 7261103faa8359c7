/*
 * Shows one image, whose URL comes from the fragment's arguments, in a full-width frame built with
 * Anko. newInstance stores the URL under the "imageUrl" key and onCreateView reads that same key
 * back, so the two strings must stay identical.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.wrapContent

class ImagePreviewFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View {
        return UI {
            frameLayout {
                lparams(
                    width = matchParent,
                    height = wrapContent
                )

                imageView {
                    // If the fragment was created without newInstance, this argument is null.
                    loadImageWithOptions(arguments?.getString("imageUrl"))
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
         * Use this instead of the constructor so the URL lives in the arguments bundle, which
         * Android restores when it recreates the fragment.
         */
        fun newInstance(imageUrl: String): ImagePreviewFragment {
            return ImagePreviewFragment().apply {
                arguments = bundleOf("imageUrl" to imageUrl)
            }
        }
    }
}
