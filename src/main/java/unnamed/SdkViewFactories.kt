/*
 * Hands out ten ready-made Context-to-widget builders, each a private singleton object
 * implementing Function1 and published through a public val typed by the widget it returns. A
 * caller invokes a val with a Context and gets a freshly constructed widget; the builder object is
 * shared, but each call creates a new view. The builders keep no state, so calls can come in any
 * order and from any number of callers. The object is internal, so only code in the same module
 * can reach these vals.
 */
package unnamed

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

/**
 * Each factory is a stateless singleton, so every read of a val below yields the same instance and
 * no allocation.
 */
internal object SdkViewFactories {
    /**
     * Each factory builds its widget from a Context alone, with the default style and no layout
     * params.
     */
    private object ViewFactory : Function1<Context, View> {
        /**
         * A new View on every call, holding the given Context for its resources and theme.
         */
        override fun invoke(ctx: Context): View {
            return View(ctx)
        }
    }


    private object TextViewFactory : Function1<Context, TextView> {
        override fun invoke(ctx: Context): TextView {
            return TextView(ctx)
        }
    }


    private object ImageViewFactory : Function1<Context, ImageView> {
        override fun invoke(ctx: Context): ImageView {
            return ImageView(ctx)
        }
    }


    private object ButtonFactory : Function1<Context, Button> {
        override fun invoke(ctx: Context): Button {
            return Button(ctx)
        }
    }


    /**
     * With the default style, Android's ProgressBar shows as the indeterminate spinner rather than
     * a horizontal bar.
     */
    private object ProgressBarFactory : Function1<Context, ProgressBar> {
        override fun invoke(ctx: Context): ProgressBar {
            return ProgressBar(ctx)
        }
    }


    private object EditTextFactory : Function1<Context, EditText> {
        override fun invoke(ctx: Context): EditText {
            return EditText(ctx)
        }
    }


    /**
     * Android expects a WebView to be created and used on the main thread, so callers should
     * invoke this builder there.
     */
    private object WebViewFactory : Function1<Context, WebView> {
        override fun invoke(ctx: Context): WebView {
            return WebView(ctx)
        }
    }


    private object AutoCompleteTextViewFactory : Function1<Context, AutoCompleteTextView> {
        override fun invoke(ctx: Context): AutoCompleteTextView {
            return AutoCompleteTextView(ctx)
        }
    }


    private object CheckedTextViewFactory : Function1<Context, CheckedTextView> {
        override fun invoke(ctx: Context): CheckedTextView {
            return CheckedTextView(ctx)
        }
    }


    private object VideoViewFactory : Function1<Context, VideoView> {
        override fun invoke(ctx: Context): VideoView {
            return VideoView(ctx)
        }
    }

    /**
     * The vals are typed as Function1, so callers depend only on the Context-to-view shape and not
     * on the private objects.
     */
    val viewFactory: Function1<Context, View> = ViewFactory

    /**
     * Because the return type is TextView, a caller gets a TextView back from invoke with no cast.
     */
    val textViewFactory: Function1<Context, TextView> = TextViewFactory

    val imageViewFactory: Function1<Context, ImageView> = ImageViewFactory

    val buttonFactory: Function1<Context, Button> = ButtonFactory

    val progressBarFactory: Function1<Context, ProgressBar> = ProgressBarFactory

    val editTextFactory: Function1<Context, EditText> = EditTextFactory

    val webViewFactory: Function1<Context, WebView> = WebViewFactory

    val autoCompleteTextViewFactory: Function1<Context, AutoCompleteTextView> = AutoCompleteTextViewFactory

    val checkedTextViewFactory: Function1<Context, CheckedTextView> = CheckedTextViewFactory

    val videoViewFactory: Function1<Context, VideoView> = VideoViewFactory
}
