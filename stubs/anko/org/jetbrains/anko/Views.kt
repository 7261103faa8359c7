// Stand-in for Anko's sdk view builders (org.jetbrains.anko, not served): each makes the named view in its parent's
// (themed) context, runs the init block and adds the view to the parent.
package org.jetbrains.anko

import android.app.Activity
import android.view.View
import android.view.ViewManager
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.VideoView
import org.jetbrains.anko.custom.ankoView

inline fun ViewManager.view(init: (@AnkoViewDslMarker View).() -> Unit = {}): View =
    ankoView(::View, 0, init)

inline fun ViewManager.textView(init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView =
    ankoView(::TextView, 0, init)

inline fun ViewManager.textView(text: CharSequence?, init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView =
    ankoView(::TextView, 0) { setText(text); init() }

inline fun ViewManager.textView(text: Int, init: (@AnkoViewDslMarker TextView).() -> Unit = {}): TextView =
    ankoView(::TextView, 0) { setText(text); init() }

inline fun ViewManager.button(init: (@AnkoViewDslMarker Button).() -> Unit = {}): Button =
    ankoView(::Button, 0, init)

inline fun ViewManager.imageView(init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView =
    ankoView(::ImageView, 0, init)

inline fun ViewManager.imageView(imageResource: Int, init: (@AnkoViewDslMarker ImageView).() -> Unit = {}): ImageView =
    ankoView(::ImageView, 0) { setImageResource(imageResource); init() }

inline fun ViewManager.editText(init: (@AnkoViewDslMarker EditText).() -> Unit = {}): EditText =
    ankoView(::EditText, 0, init)

inline fun ViewManager.autoCompleteTextView(init: (@AnkoViewDslMarker AutoCompleteTextView).() -> Unit = {}): AutoCompleteTextView =
    ankoView(::AutoCompleteTextView, 0, init)

inline fun ViewManager.checkedTextView(init: (@AnkoViewDslMarker CheckedTextView).() -> Unit = {}): CheckedTextView =
    ankoView(::CheckedTextView, 0, init)

inline fun ViewManager.progressBar(init: (@AnkoViewDslMarker ProgressBar).() -> Unit = {}): ProgressBar =
    ankoView(::ProgressBar, 0, init)

inline fun ViewManager.webView(init: (@AnkoViewDslMarker WebView).() -> Unit = {}): WebView =
    ankoView(::WebView, 0, init)

inline fun ViewManager.videoView(init: (@AnkoViewDslMarker VideoView).() -> Unit = {}): VideoView =
    ankoView(::VideoView, 0, init)

inline fun ViewManager.frameLayout(init: (@AnkoViewDslMarker _FrameLayout).() -> Unit = {}): FrameLayout =
    ankoView(::_FrameLayout, 0, init)

inline fun ViewManager.relativeLayout(init: (@AnkoViewDslMarker _RelativeLayout).() -> Unit = {}): RelativeLayout =
    ankoView(::_RelativeLayout, 0, init)

inline fun ViewManager.linearLayout(init: (@AnkoViewDslMarker _LinearLayout).() -> Unit = {}): LinearLayout =
    ankoView(::_LinearLayout, 0, init)

inline fun ViewManager.verticalLayout(init: (@AnkoViewDslMarker _LinearLayout).() -> Unit = {}): LinearLayout =
    ankoView(::_LinearLayout, 0) { orientation = LinearLayout.VERTICAL; init() }

inline fun ViewManager.scrollView(init: (@AnkoViewDslMarker _ScrollView).() -> Unit = {}): ScrollView =
    ankoView(::_ScrollView, 0, init)

/**
 * Only a public constructor taking a single Context is tried here, so a view class that has only a
 * (Context, AttributeSet) constructor throws NoSuchMethodException; Anko's customView falls back
 * to that second constructor with null attributes.
 */
inline fun <reified T : View> ViewManager.customView(theme: Int = 0, init: (@AnkoViewDslMarker T).() -> Unit = {}): T =
    ankoView({ ctx -> T::class.java.getConstructor(android.content.Context::class.java).newInstance(ctx) }, theme, init)

inline fun Activity.relativeLayout(init: (@AnkoViewDslMarker _RelativeLayout).() -> Unit = {}): RelativeLayout =
    ankoView(::_RelativeLayout, 0, init)
