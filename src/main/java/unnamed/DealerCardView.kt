/*
 * Declares a CardView subclass built from a Context that adds nothing to it.
 */
package unnamed

import android.content.Context
import androidx.cardview.widget.CardView

open class DealerCardView(ctx: Context) : CardView(ctx)
