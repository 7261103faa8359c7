package unnamed

import android.content.Context
import android.widget.FrameLayout

/**
 * With only a Context constructor it cannot be inflated from XML.
 */
open class FrameContainerView(ctx: Context) : FrameLayout(ctx) {
}
