package unnamed

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StyleRes
import androidx.core.widget.TextViewCompat

/** Applies a text style to every TextView in this view's tree (the view itself included). */
fun View.style(@StyleRes styleRes: Int) {
    when (this) {
        is TextView -> TextViewCompat.setTextAppearance(this, styleRes)
        is ViewGroup -> for (i in 0 until childCount) getChildAt(i).style(styleRes)
    }
}
