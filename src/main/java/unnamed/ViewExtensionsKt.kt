/*
 * Thin inline extensions that forward resource-id and color setters on TextView, CheckedTextView,
 * View and ImageView to the platform methods. A single-line helper passes its flag through, so
 * false switches single-line mode off.
 */
package unnamed

import android.view.View
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

inline fun TextView.setTextRes( @StringRes  resId: Int)= setText(resId)
inline fun TextView.setHintRes( @StringRes resId: Int) = setHint(resId)
inline fun TextView.setHintColor(color: Int) = setHintTextColor(color)
inline fun TextView.setTextColor(color: Int) = setTextColor(color)
inline fun CheckedTextView.setCheckMarkRes( @DrawableRes resId: Int) = setCheckMarkDrawable(resId)
inline fun View.setBackgroundRes( @DrawableRes resId: Int) = setBackgroundResource(resId)
inline fun ImageView.setImageRes(@DrawableRes resId: Int) = setImageResource(resId)

inline fun TextView.setSingleLineMode(isSingleLine: Boolean) {
    isSingleLine.let {
        setSingleLine(it)
    }
}
