/*
 * Extends FrameLayout to derive its height from its width when the height is left to content, and
 * otherwise measures normally. It reads its own layout params while measuring, so a parent must
 * have set them first.
 */
package unnamed

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.annotation.RestrictTo

@RestrictTo(RestrictTo.Scope.LIBRARY)
open class RatioFrameLayout : FrameLayout {
    constructor(context: Context, attrs: AttributeSet?,defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    // A wrap_content height is measured as 9/16 of the width (16:9).
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val lp = layoutParams
        if(lp.height == LayoutParams.WRAP_CONTENT){
            // Integer division truncates: a 1080 px width gives 9720 / 16 = 607 px, passed as
            // EXACTLY so children see a fixed height.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 9 / 16, MeasureSpec.EXACTLY))
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        }
    }
}
