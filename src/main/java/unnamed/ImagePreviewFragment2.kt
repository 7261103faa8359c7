/*
 * Fragment that shows one image whose URL arrives through newInstance under the "imageUrl"
 * argument. The view is built in code with Anko: a frame layout that spans the width and wraps its
 * height, holding an image view that fills it and is loaded through loadImageWithOptions.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import org.jetbrains.anko.frameLayout
import org.jetbrains.anko.imageView
import org.jetbrains.anko.support.v4.UI

class ImagePreviewFragment2 : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return UI {
            frameLayout {
                layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)

                imageView {
                    // If the arguments are missing, null is passed on.
                    loadImageWithOptions(arguments?.getString("imageUrl"))
                }.lparams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            }
        }.view
    }

    companion object Factory {
        fun newInstance(imageUrl: String): ImagePreviewFragment2 {
            val fragment = ImagePreviewFragment2()
            // This key must match the one read in onCreateView.
            fragment.arguments = bundleOf("imageUrl" to imageUrl)
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
