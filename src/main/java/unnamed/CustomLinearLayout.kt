/*
 * An open LinearLayout subclass that can only be built from a Context.
 */
package unnamed

import android.content.Context
import android.widget.LinearLayout

open class CustomLinearLayout : LinearLayout {

    constructor(ctx: Context) : super(ctx)
}
