package unnamed

import android.content.Context
import android.view.View
import androidx.appcompat.widget.Toolbar

/* Names the HTML web screen (WebViewHtmlActivity) calls, joined to the helpers the other web screens use. */

/** Fresh scroll containers for a (themed) context; the caller adds them. */
object ViewCreators {
    fun getScrollContainerFactory(): (Context) -> ScrollContainer = ::ScrollContainer
}

fun Toolbar.applyNavigationIcon(iconRes: Int) = ToolbarStyler.applyNavigationIcon(this, iconRes)

var View.startPadding: Int
    get() = paddingStart
    set(value) = setPaddingStart(value)

var View.endPadding: Int
    get() = paddingEnd
    set(value) = setPaddingEnd(value)

var View.topPadding: Int
    get() = paddingTop
    set(value) = setPaddingTop(value)

var View.bottomPadding: Int
    get() = paddingBottom
    set(value) = setPaddingBottom(value)
