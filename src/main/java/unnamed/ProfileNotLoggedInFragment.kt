package unnamed

import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import org.jetbrains.anko.*
import org.jetbrains.anko.constraint.layout.constraintLayout

class ProfileNotLoggedInFragment: BaseFragment() {

    companion object {
        /**
         * Full class name, so the tag is unique per class.
         */
        private val TAG = ProfileNotLoggedInFragment::class.java.name

        fun newInstance(): BaseFragment = ProfileNotLoggedInFragment()

        fun getTag() = TAG
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The layout is built in code; R.id constants let each view constrain to siblings before
        // they exist.
        return UiBuilder.create(this) {

            constraintLayout{
                layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)
                val logoId = R.id.imageLogo
                val titleId = R.id.textTitle
                val descId = R.id.textDescription
                val loginId = R.id.buttonLogin
                val registrationId = R.id.textRegister

                imageView {    id = logoId
                    setImageResCompat(R.drawable.ic_circle_belum_login)
                }.lparams(width = dip(120),height = dip(120)) {
                    topToTop = PARENT_ID
                    bottomToTop = titleId
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                    // Logo through register text are linked both ways with packed chains, so they
                    // stay together as one block centred vertically. ConstraintLayout takes the
                    // style from the head view, which is the logo.
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
                textView {
                    id = titleId
                    typeface = ResourcesCompat.getFont(context, R.font.montserratregular)
                    textSize = 20f
                    gravity = android.view.Gravity.CENTER
                    text = "Belum dapat diakses"
                    applyCustomFont()
                    applyPrimaryTextStyle()
                }.lparams {
                    topToBottom = logoId
                    topMargin = dip(43)
                    bottomToTop = descId
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
                textView {
                    id = descId
                    typeface = ResourcesCompat.getFont(context, R.font.montserratregular)
                    textSize = 14f
                    gravity = android.view.Gravity.CENTER
                    text = "Silahkan login terlebih dahulu untuk dapat mengakses fitur ini"
                    leftPadding = dip(40)
                    rightPadding = dip(40)
                }.lparams {
                    topToBottom = titleId
                    topMargin = dip(21)
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                    bottomToTop = loginId
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
                button {
                    id = loginId
                    text = "Login"
                    textSize= 20f
                    setOnClickListener(object : ClickThrottleListener() {
                        override fun onThrottledClick(v: View?) {
                            // The activity is null once the fragment is detached; the click then
                            // does nothing.
                            activity?.let { activity ->
                                activity.openDeeplinkForResult("sellara://login", 200)
                            }
                        }
                    })
                    typeface = ResourcesCompat.getFont(context, R.font.montserratregular)
                    setBackgroundResCompat(R.drawable.btn_rect_accent)
                    setBackgroundColorResCompat(R.color.st_colorBlackTransparent)
                    rightPadding = dip(10)
                    leftPadding = dip(10)
                    topPadding = dip(2)
                    bottomPadding = dip(2)
                    isAllCaps = false
                    // Zero minimum height and no font padding, so the height comes from the text
                    // plus the 2dp vertical padding.
                    minHeight = dip(0)
                    includeFontPadding = false

                }.lparams(width = matchParent, height = wrapContent) {
                    topToBottom = descId
                    topMargin = dip(38)
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                    leftMargin = dip(16)
                    rightMargin = dip(16)
                    bottomToTop = registrationId
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
                textView {
                    id = registrationId
                    typeface = ResourcesCompat.getFont(context, R.font.montserratregular)
                    textSize = 14f
                    gravity = android.view.Gravity.CENTER
                    text = "Belum punya akun? Register"
                    // Only the "Register" substring becomes clickable; the rest of the text stays
                    // plain.
                    linkifyText(arrayOf("Register"), arrayOf<ClickableSpan>(RegisterSpan(
                        this@create,
                        this@ProfileNotLoggedInFragment
                    ))
                    )
                }.lparams {
                    topToBottom = loginId
                    topMargin = dip(19)
                    startToStart = PARENT_ID
                    endToEnd = PARENT_ID
                    bottomToBottom = PARENT_ID
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
            }
        }.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a host that implements ToolbarHost gets the screen tracked; any other activity is
        // skipped.
        if (activity is ToolbarHost) {
            (activity as ToolbarHost).setTrackingScreen(TrackingScreen.PROFILE_NOT_LOGGED_IN)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Holds the fragment so the host activity can be closed after the link opens.
     */
    private class RegisterSpan(
        private val ui: Scope<Fragment>,
        private val fragment: ProfileNotLoggedInFragment,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            ui.owner.openUrl("sellara://register", requireToken = false)
            // Skipped if the fragment is already detached and has no activity.
            fragment.activity?.finish()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            // Set after super, which turns underlining on, so the link keeps its colour without an
            // underline.
            ds.isUnderlineText = false
        }
    }
}
