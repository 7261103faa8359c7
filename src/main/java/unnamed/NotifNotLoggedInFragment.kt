/*
 * Builds, in code with Anko's DSL, a screen telling the user a feature needs a login. A
 * ConstraintLayout holds a lock icon, a title, a description, a Login button and a Register line.
 * Each is linked top-to-bottom to its neighbour, so together they form one packed vertical chain
 * centred in the parent. The button and the Register link both leave through deep links, and the
 * link also finishes the host activity. Once the view exists, onViewCreated sets the toolbar title
 * if the host implements Itoolbar.
 */
package unnamed

import android.os.Bundle
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.res.ResourcesCompat

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.constraint.layout.constraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.dip
import org.jetbrains.anko.horizontalPadding
import org.jetbrains.anko.imageResource
import org.jetbrains.anko.imageView
import org.jetbrains.anko.leftPadding
import org.jetbrains.anko.matchParent
import org.jetbrains.anko.rightPadding
import org.jetbrains.anko.support.v4.UI
import org.jetbrains.anko.textColorResource
import org.jetbrains.anko.verticalPadding
import org.jetbrains.anko.wrapContent

class NotifNotLoggedInFragment : BaseFragment() {
    
    companion object {
        
        /**
         * Holds the fully qualified class name, "unnamed.NotifNotLoggedInFragment", and is reached
         * as NotifNotLoggedInFragment.tag.
         */
        val tag = NotifNotLoggedInFragment::class.java.name
        
        /**
         * Every call returns a fresh fragment with no arguments, typed as BaseFragment.
         */
        fun newInstance(): BaseFragment {
            return NotifNotLoggedInFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // UI runs the builder against the fragment's context, and .view returns the root
        // constraintLayout as the fragment's view.
        return UI {
            constraintLayout {
                layoutParams = ConstraintLayout.LayoutParams(matchParent, matchParent)

                // The icon is the head of the chain, with a 120dp square size. ConstraintLayout
                // reads the packed chain style from the head, and the same style is repeated on
                // the views below it.
                val ivLock = imageView {
                    id = R.id.iv_lock_not_logged_in
                    imageResource = R.drawable.ic_lock_gray_24dp
                }.lparams(dip(120), dip(120)) {
                    topToTop = ConstraintSet.PARENT_ID
                    // This points at the title's id before the title is built. Constraints resolve
                    // ids at layout time, so this forward reference works.
                    bottomToTop = R.id.tv_not_logged_in_title
                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }

                // Theme 0 makes ankoView add a plain TextView with no extra theme wrapped around
                // the context.
                ankoView(::TextView, 0) {
                    typeface = ResourcesCompat.getFont(context, R.font.regular)
                    id = R.id.tv_not_logged_in_title
                    textSize = 20f
                    gravity = Gravity.CENTER
                    text = "Belum dapat diakses"

                    // These run after typeface, size, gravity and text are set, so any of those
                    // they change replaces the values above.
                    applyTextStyle()
                    applyHeaderCustomFont()
                }.lparams {
                    // ivLock.id is R.id.iv_lock_not_logged_in, which was assigned in the icon
                    // block above.
                    topToBottom = ivLock.id
                    topMargin = dip(43)
                    bottomToTop = R.id.tv_not_logged_in_description
                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }

                ankoView(::TextView, 0) {
                    typeface = ResourcesCompat.getFont(context, R.font.regular)
                    id = R.id.tv_not_logged_in_description
                    textSize = 14f
                    gravity = Gravity.CENTER
                    text = "Silahkan login terlebih dahulu untuk dapat mengakses fitur ini"

                    // The 40dp padding on every side comes on top of the 21dp top margin, so the
                    // description's text sits 61dp below the title.
                    verticalPadding = dip(40)
                    horizontalPadding = dip(40)
                }.lparams {
                    topToBottom = R.id.tv_not_logged_in_title
                    topMargin = dip(21)

                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                    bottomToTop = R.id.btn_login
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }

                ankoView(::Button, 0) {
                    id = R.id.btn_login
                    text = "Login"
                    textSize = 20f

                    // The throttled handler opens the login deep link through the host activity.
                    // If the fragment is detached, activity is null and the tap does nothing.
                    setOnClickListener(object : ClickThrottleListener() {
                        override fun onThrottledClick(v: View?) {
                            activity?.let { it.openDeepLink("sellara://login") }
                        }
                    })

                    typeface = ResourcesCompat.getFont(context, R.font.regular)
                    backgroundResource = R.drawable.bg_button
                    textColorResource = R.color.colorWhite

                    // horizontalPadding sets left and right to 10dp, but the two lines below
                    // overwrite them. The result is 2dp left and right, 10dp top and bottom.
                    horizontalPadding = dip(10)
                    verticalPadding = dip(10)

                    rightPadding = dip(2)
                    leftPadding = dip(2)

                    // This keeps "Login" in its written case instead of the button's default
                    // all-caps.
                    setAllCaps(false)

                    // With no minimum height and no extra font padding, the height comes from the
                    // 20sp text plus the 10dp top and bottom padding.
                    minHeight = dip(0)
                    includeFontPadding = false
                }.lparams(matchParent, wrapContent) {
                    topToBottom = R.id.tv_not_logged_in_description
                    topMargin = dip(38)

                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                    leftMargin = dip(16)
                    rightMargin = dip(16)

                    bottomToTop = R.id.tv_not_logged_in_register
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }

                ankoView(::TextView, 0) {
                    typeface = ResourcesCompat.getFont(context, R.font.regular)
                    id = R.id.tv_not_logged_in_register
                    textSize = 14f
                    gravity = Gravity.CENTER
                    text = "Belum punya akun? Register"

                    // makeLinks takes the words and the spans as matching arrays; here a single
                    // span goes with "Register".
                    makeLinks(
                        arrayOf("Register"),
                        arrayOf<ClickableSpan>(object : ClickableSpan() {
                            override fun onClick(widget: View) {
                                // open registration, then close this screen
                                this@UI.ctx.openDeepLink("sellara://register", false)
                                activity?.finish()
                            }

                            override fun updateDrawState(ds: TextPaint) {
                                super.updateDrawState(ds)
                                // super sets the link colour and an underline; turning the
                                // underline off afterwards keeps the colour without the line.
                                ds.isUnderlineText = false
                            }
                        })
                    )

                }.lparams {
                    topToBottom = R.id.btn_login
                    topMargin = dip(19)

                    startToStart = ConstraintSet.PARENT_ID
                    endToEnd = ConstraintSet.PARENT_ID
                    // The last view pins its bottom to the parent, which closes the chain so the
                    // packed group can be centred.
                    bottomToBottom = ConstraintSet.PARENT_ID
                    verticalChainStyle = ConstraintSet.CHAIN_PACKED
                }
            }
        }.view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only hosts that implement Itoolbar get the title; other hosts keep their own.
        if(activity is Itoolbar) {
            (activity as Itoolbar).setToolbarTitle(R.string.not_logged_in_fragment_title)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
