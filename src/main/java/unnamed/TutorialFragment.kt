/*
 * Builds a tutorial screen in code with Anko. It is a scrollable constraint layout holding an
 * optional icon with a message text under it. All content is read from the arguments bundle, which
 * newInstance fills from the message, dark-mode and stream values. If the fragment is created
 * without that bundle, the icon is hidden, the primary text style is applied and no text appears.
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
import org.jetbrains.anko.*
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.support.v4.nestedScrollView

class TutorialFragment : BaseFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        return UI {
            nestedScrollView {
                // Stretches the content to fill the scroll view when it is shorter than the
                // screen.
                isFillViewport = true
                constraintLayout {
                    layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
                    imageView {
                        id = R.id.image_view
                        imageResource = R.drawable.placeholder
                        // The icon shows only when the stream flag is true; a missing bundle or
                        // key counts as false.
                        visibility =
                            if (this@TutorialFragment.arguments?.getBoolean(imageTutorKey) == true) View.VISIBLE else View.GONE
                    }.lparams(dip(40), dip(40)) {
                        topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                    textView {
                        typeface = ResourcesCompat.getFont(context, R.font.regular)
                        bottomPadding = dip(12)
                        horizontalPadding = dip(12)
                        topPadding = dip(12)
                        // Both style helpers run before textSize is set, so the 14sp below
                        // overrides any size they might set.
                        if (this@TutorialFragment.arguments?.getBoolean(darkModeKey) == true) {
                            applySecondaryTextStyle()
                        } else {
                            applyPrimaryTextStyle()
                        }

                        textSize = 14f
                        // A missing bundle or key gives null, which leaves the text view empty.
                        text = this@TutorialFragment.arguments?.getString(messageKey)
                        gravity = Gravity.CENTER_VERTICAL
                    }.lparams(matchParent, wrapContent) {
                        // placed below the tutorial image
                        topToBottom = R.id.image_view
                        startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                        endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    }
                }
            }
        }.view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Because the keys are private, only newInstance writes arguments in the layout the view code
     * reads.
     */
    companion object Factory {

        private val messageKey: String = "msg"

        private val darkModeKey: String = "darkmode"

        private val imageTutorKey: String = "imageTutor"

        /**
         * isStream is stored under the image key, so it controls whether the icon shows.
         */
        fun newInstance(
            message: String,
            isDarkMode: Boolean,
            isStream: Boolean
        ): BaseFragment {
            val fragment = TutorialFragment()
            val bundle =
                bundleOf(
                    messageKey to message,
                    darkModeKey to isDarkMode,
                    imageTutorKey to isStream
                )

            // Values passed as fragment arguments are restored by the framework when the fragment
            // is recreated, unlike constructor fields.
            fragment.arguments = bundle

            return fragment
        }
    }
}
