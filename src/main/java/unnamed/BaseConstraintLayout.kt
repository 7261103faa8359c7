/*
 * An open ConstraintLayout subclass built from a Context alone, with no attribute set.
 */
package unnamed

import android.content.Context
import androidx.constraintlayout.widget.ConstraintLayout

open class BaseConstraintLayout(ctx: Context) : ConstraintLayout(ctx)
