package unnamed

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.AnkoInternals
import org.jetbrains.anko.support.v4.UI

/*
 * The view DSL in the form the contact-us page is written in: each builder makes its view in the parent's context and
 * runs the init block, which adds the view to its parent itself (IntentHelper.addView).
 */

/** The fragment's DSL root. */
inline fun createUi(fragment: Fragment, init: AnkoContext<Fragment>.() -> Unit): AnkoContext<Fragment> = fragment.UI(init)

/** A scroll view; its init block or the caller adds it. */
inline fun ViewManager.scrollContainer(init: ScrollContainer.() -> Unit): ScrollContainer =
    ScrollContainer(AnkoInternals.getContext(this)).apply(init)

/** A linear layout in the scroll view; its init block adds it. */
inline fun ScrollContainer.customLinearLayout(init: ColumnLayout.() -> Unit): ColumnLayout = ColumnLayout(context).apply(init)

open class ColumnLayout(ctx: Context) : LinearLayout(ctx) {
    /** A frame layout; its init block adds it. */
    inline fun frameContainer(init: FrameLayout.() -> Unit): FrameLayout = FrameLayout(context).apply(init)
}

/** View colours and paddings set from resources and pixels. */
object ViewColors {
    fun setBackgroundColorResource(view: View, colorRes: Int) = view.setBackgroundColor(ContextCompat.getColor(view.context, colorRes))

    fun setTextColorResource(view: TextView, colorRes: Int) = view.setTextColor(ContextCompat.getColor(view.context, colorRes))

    fun setPaddingStart(view: View, px: Int) = view.setPaddingRelative(px, view.paddingTop, view.paddingEnd, view.paddingBottom)

    fun setPaddingEnd(view: View, px: Int) = view.setPaddingRelative(view.paddingStart, view.paddingTop, px, view.paddingBottom)

    fun setPaddingTop(view: View, px: Int) = view.setPaddingRelative(view.paddingStart, px, view.paddingEnd, view.paddingBottom)

    fun setPaddingBottom(view: View, px: Int) = view.setPaddingRelative(view.paddingStart, view.paddingTop, view.paddingEnd, px)
}

/** The start drawable with the default padding. */
fun TextView.setStartDrawableWithDefaults(drawableRes: Int) = setStartDrawable(drawableRes)

/** An alert dialog built by [init]; the caller shows it. */
fun Context.showAlertDialog(init: DialogBuilder<DialogInterface>.() -> Unit): DialogBuilder<DialogInterface> = buildAlertDialog(init)

fun DialogBuilder<*>.setMessageRes(messageRes: Int) = setMessage(ctx.getString(messageRes))

/** Calls the number (the page asks for the call permission first). */
object PhoneDialer {
    fun dial(context: Context, number: String) =
        context.startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.filter { it.isDigit() || it == '+' })))
}

/** Map marker icons from drawables. */
object IconCreator {
    fun createDrawableIcon(drawableRes: Int): BitmapDescriptor = BitmapDescriptorFactory.fromResource(drawableRes)
}

/** Analytics setup with the page's context. */
fun DialogFragmentType.setupTracking(context: Context) = setupWithContext(context)

/** Sets the host's toolbar title from a string resource. */
fun Fragment.setTitleRes(titleRes: Int) {
    (activity as? ToolbarHost)?.setToolbarTitleRes(titleRes)
}
