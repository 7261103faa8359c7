/*
 * Builds the picker's Anko layout as a padded vertical list with Gallery and Camera rows, each
 * opening the matching source on the fragment through a throttled listener.
 */
package unnamed

import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import org.jetbrains.anko.*

class PickerLayoutBuilder(private val pickerFragment: PickerFragment):(AnkoContext<Fragment>)->Unit {
    override fun invoke(ui: AnkoContext<Fragment>) {
        with(ui){
            verticalLayout {
                // dip turns 16 density-independent pixels into screen pixels for the current
                // display.
                verticalPadding = dip(16)
                horizontalPadding = dip(16)
                layoutParams = LinearLayout.LayoutParams(matchParent, wrapContent)
                orientation = LinearLayout.VERTICAL
                textView {
                    text = "Gallery"
                    textSize = 16f
                    topPadding = dip(8)
                    bottomPadding = dip(8)
                    // These run after the top and bottom paddings above, so the row ends with 16dp
                    // on every side.
                    verticalPadding   = dip(16)
                    horizontalPadding = dip(16)
                    applyPrimaryTextStyle()
                    // Relative start drawable, so the icon moves to the right in right-to-left
                    // layouts; the zeros leave the other sides empty.
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_gallery, 0, 0, 0)
                    compoundDrawablePadding = dip(16)
                    setOnClickListener(GalleryClickListener(pickerFragment))
                }
                textView {
                    text = "Camera"
                    textSize = 16f
                    padding = dip(8)
                    applyPrimaryTextStyle()
                    setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0)
                    compoundDrawablePadding = dip(16)
                    setOnClickListener(CameraClickListener(pickerFragment))
                }
            }
        }
    }
}
