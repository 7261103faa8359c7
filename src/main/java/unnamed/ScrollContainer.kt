/*
 * An open NestedScrollView subclass built from a context alone.
 */
package unnamed

import android.content.Context
import androidx.core.widget.NestedScrollView

open class ScrollContainer(ctx: Context) : NestedScrollView(ctx)
