package unnamed

import android.content.Context
import androidx.appcompat.widget.Toolbar

/**
 * Open so it can be subclassed with only a Context.
 */
open class ContextToolbar(ctx: Context) : Toolbar(ctx)
