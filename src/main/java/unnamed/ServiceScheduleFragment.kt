/*
 * Builds the service-schedule screen in code with the Anko DSL instead of an XML layout. The
 * screen is a vertical column with a heading, the next service date from the fragment arguments, a
 * hint line, and a full-width booking button in a padded frame. onCreateView wraps the DSL in a
 * function object, passes it to ViewBuilder.create with this fragment, and returns the resulting
 * view. Clicking the button opens the service booking deep link and then calls dismiss.
 */
package unnamed

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import org.jetbrains.anko.*

class ServiceScheduleFragment : BaseFragment2() {

    companion object {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = object : Function1<AnkoContext<Fragment>, Unit> {
        override fun invoke(ktActivityProperties: AnkoContext<Fragment>) {
            ktActivityProperties.run {
                verticalLayout {
                    layoutParams = LinearLayout.LayoutParams(LayoutSizes.matchParent, LayoutSizes.wrapContent)
                    orientation = LinearLayout.VERTICAL
                    textView {
                        textSize = 14F
                        applySecondaryTextStyle()
                        gravity = Gravity.CENTER
                        text = "Jadwal service Anda berikutnya adalah"
                    }.lparams {
                        width = LayoutSizes.matchParent
                        height = LayoutSizes.wrapContent
                        // Vertical spacing comes from each child's top margin: 54, 8, 24 and 12
                        // dip from the item above, with dip converting to pixels for the screen
                        // density.
                        topMargin = dip(54)
                    }
                    textView {
                        textSize = 24F
                        textColorResource = R.color.schedule_date_text
                        gravity = Gravity.CENTER
                        applyPrimaryTextStyle()
                        // The date comes from the argument key datekey; with no arguments or no
                        // such key, the large date line shows nothing.
                        text = arguments?.getString("datekey")
                    }.lparams {
                        width = LayoutSizes.matchParent
                        height = LayoutSizes.wrapContent
                        topMargin = dip(8)
                    }
                    textView {
                        textSize = 14F
                        textColorResource = R.color.schedule_hint_text
                        gravity = Gravity.CENTER
                        text = "Silahkan service booking dengan\nmenekan tombol di bawah"
                    }.lparams {
                        width = LayoutSizes.matchParent
                        height = LayoutSizes.wrapContent
                        topMargin = dip(24)
                    }
                    frameLayout {
                        backgroundColorResource = R.color.schedule_button_container
                        // The 14 dip padding forms the colored border around the button, which
                        // fills the frame's inner area.
                        padding = dip(14)
                        button {
                            backgroundResource = R.drawable.button_background
                            applyPrimaryTextStyle()
                            applyButtonTextStyle()
                            textSize = 16F
                            text = "Book Service"
                            setOnClickListener(object : ClickThrottleListener() {
                                override fun onThrottledClick(v: View?) {
                                    // Navigation runs first, using the context held by the Anko
                                    // context, and dismiss follows.
                                    NavigationUtils.navigate(
                                        ktActivityProperties.ctx,
                                        "example://selectservicebooking",
                                        false
                                    )
                                    dismiss()
                                }
                            })
                        }.lparams {
                            width = LayoutSizes.matchParent
                            height = LayoutSizes.matchParent
                        }
                    }.lparams {
                        width = LayoutSizes.matchParent
                        height = LayoutSizes.wrapContent
                        topMargin = dip(12)
                    }
                }
            }
        }
    }.run {
        ViewBuilder.create(this@ServiceScheduleFragment, this).view
    }

}
