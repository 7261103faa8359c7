package unnamed

import android.content.Context
import android.widget.RelativeLayout

/**
 * Only a Context constructor exists, so instances come from code, not XML inflation.
 */
open class CustomRelativeLayout(ctx: Context) : RelativeLayout(ctx)
