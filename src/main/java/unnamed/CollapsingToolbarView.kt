/*
 * Open subclass of the material collapsing toolbar layout, built from a context alone.
 */
package unnamed

import android.content.Context
import com.google.android.material.appbar.CollapsingToolbarLayout

open class CollapsingToolbarView(ctx: Context): CollapsingToolbarLayout(ctx)
