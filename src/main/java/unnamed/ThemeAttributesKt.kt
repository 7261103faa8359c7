/*
 * Extension helpers that resolve a theme attribute to a TypedValue and convert a dimension
 * attribute to whole pixels using the display metrics. A missing attribute throws
 * IllegalArgumentException.
 */
package unnamed

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import androidx.annotation.AttrRes
import androidx.annotation.Dimension

internal fun Context.resolveThemeAttribute(@AttrRes resolveId: Int): TypedValue {
    return theme.resolveAttribute(resolveId)
}

internal fun Resources.Theme.resolveAttribute(@AttrRes resolveId: Int): TypedValue {
    val typedValue = TypedValue()
    // resolveRefs true follows references, so data holds the final value.
    if (resolveAttribute(resolveId, typedValue, true)) {
        return typedValue
    }
    throw IllegalArgumentException("Failed to resolve attribute: $resolveId")
}

@Dimension(unit = Dimension.PX)
internal fun Context.resolveDimensionPixelSize(@AttrRes resolveId: Int): Int {
    val p = resolveThemeAttribute(resolveId)
    return TypedValue.complexToDimensionPixelSize(p.data, resources.displayMetrics)
}
