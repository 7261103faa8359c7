package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import id.co.sellara.mitsubishimotors.base.view.CircleImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.jetbrains.anko.AnkoComponent
import org.jetbrains.anko.AnkoContextImpl
import org.jetbrains.anko.constraint.layout._ConstraintLayout
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.design._TabLayout
import kotlin.reflect.KClass
import kotlinx.coroutines.launch as coroutineLaunch
import org.jetbrains.anko.constraint.layout.constraintLayout as ankoConstraintLayout
import org.jetbrains.anko.design.themedTabLayout as ankoThemedTabLayout
import org.jetbrains.anko.setContentView as ankoSetContentView

/* The view-builder names the QR, test drive and sales screens build their layouts with (Anko's DSL under these names). */

/** Makes the component's view the activity's content view. */
fun <T : Activity> AnkoComponent<T>.setContentView(activity: T): View = ankoSetContentView(activity)

/** Makes the component's view the activity's content view. */
fun <T : Activity> UiComponent<T>.setContentView(activity: T): View =
    createView(AnkoContextImpl(activity, activity, true))

/** Sets a layout component's view as the activity's content. */
object ViewAttacher {
    fun <T : Activity> attach(component: AnkoComponent<T>, activity: T): View = component.setContentView(activity)
}

/** A coordinator layout as the activity's content view. */
inline fun Activity.coordinatorLayout(init: LinkedCoordinatorLayout.() -> Unit = {}): LinkedCoordinatorLayout =
    ankoView(CoordinatorLayoutFactory, 0, init)

inline fun ViewManager.constraintLayout(init: _ConstraintLayout.() -> Unit = {}): ConstraintLayout = ankoConstraintLayout(init)

inline fun ViewManager.themedTabLayout(theme: Int = 0, init: _TabLayout.() -> Unit = {}): TabLayout = ankoThemedTabLayout(theme, init)

/** A toolbar in the given theme. */
inline fun ViewManager.ctoolbar(theme: Int = 0, init: ContextToolbar.() -> Unit = {}): ContextToolbar = toolbar(theme, init)

/** The toolbar's own content: a relative layout. */
inline fun ViewManager.custom(init: CustomRelativeLayout.() -> Unit = {}): CustomRelativeLayout = customRelativeLayout(init)

inline fun ViewManager.circularImageView(init: CircleImageView.() -> Unit = {}): CircleImageView = ankoView(::CircleImageView, 0, init)

inline fun ViewManager.decoratedBarcodeView(init: DecoratedBarcodeView.() -> Unit = {}): DecoratedBarcodeView =
    ankoView(::DecoratedBarcodeView, 0, init)

fun RelativeLayout.LayoutParams.alignParentLeft() = addRule(RelativeLayout.ALIGN_PARENT_LEFT)

var View.backgroundColorRes: Int
    get() = throw UnsupportedOperationException("no getter")
    set(colorId) = setBackgroundColor(ContextCompat.getColor(context, colorId))

fun Context.dimen(resource: Int): Int = resources.getDimensionPixelSize(resource)
fun Context.dimenAttr(attribute: Int): Int = resolveDimensionPixelSize(attribute)
fun View.dimen(resource: Int): Int = context.dimen(resource)
fun View.dimenAttr(attribute: Int): Int = context.dimenAttr(attribute)

/** Text styles under the names the QR screen gives them. */
fun TextView.primaryTextStyle() = applyPrimaryTextStyle()
fun TextView.titleTextStyle() = applySecondaryTextStyle()

/** The toolbar takes the style's navigation icon. */
fun Toolbar.styling(style: Int) = ToolbarStyler.applyStyle(this, style)

/** A back arrow as the toolbar's navigation icon. */
fun Toolbar.styleNavigationWithBackArrow(icon: Int) = setNavigationIcon(icon)

/** A rounded card in the given colour: its border, or filled with it. */
fun View.onImage(borderColor: Int, isFilled: Boolean): Drawable = GradientDrawable().apply {
    val color = ContextCompat.getColor(context, borderColor)
    cornerRadius = 12 * resources.displayMetrics.density
    setStroke(resources.displayMetrics.density.toInt().coerceAtLeast(1), color)
    if (isFilled) setColor(color)
}

object Utils {
    fun resolveDimensionPixelSize(context: Context, attr: Int): Int = context.resolveDimensionPixelSize(attr)
}

/** What [lParams] gives the child: only the rules the parent's layout params take are applied. */
class LayoutParamsSpec {
    var topToBottom: Int = ConstraintLayout.LayoutParams.UNSET
    var bottomToBottom: Int = ConstraintLayout.LayoutParams.UNSET
    var behavior: CoordinatorLayout.Behavior<*>? = null
    var scrollFlags: Int? = null
    internal val rules = mutableListOf<Int>()
    fun addRule(verb: Int) { rules += verb }
}

/** Gives the view layout params of its parent's kind (plain margin params while it has no parent yet). */
fun <T : View> T.lParams(width: Int = WRAP_CONTENT, height: Int = WRAP_CONTENT, init: LayoutParamsSpec.() -> Unit = {}): T {
    val spec = LayoutParamsSpec().apply(init)
    layoutParams = when (parent) {
        is ConstraintLayout -> ConstraintLayout.LayoutParams(width, height).apply {
            topToBottom = spec.topToBottom
            bottomToBottom = spec.bottomToBottom
        }
        is CoordinatorLayout -> CoordinatorLayout.LayoutParams(width, height).apply { spec.behavior?.let { behavior = it } }
        is AppBarLayout -> AppBarLayout.LayoutParams(width, height).apply { spec.scrollFlags?.let { scrollFlags = it } }
        is RelativeLayout -> RelativeLayout.LayoutParams(width, height).apply { spec.rules.forEach { addRule(it) } }
        is Toolbar -> Toolbar.LayoutParams(width, height)
        is LinearLayout -> LinearLayout.LayoutParams(width, height)
        is FrameLayout -> FrameLayout.LayoutParams(width, height)
        else -> ViewGroup.MarginLayoutParams(width, height)
    }
    return this
}

/** Space around each item of a list: [horizontal] at its sides, [vertical] above and below ([includeEdge]: also before the first). */
fun SpacingItemDecoration(vertical: Int, horizontal: Int, includeEdge: Boolean): RecyclerView.ItemDecoration =
    object : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val first = parent.getChildAdapterPosition(view) == 0
            outRect.set(horizontal, if (first && !includeEdge) 0 else vertical, horizontal, vertical)
        }
    }

/** Starts a coroutine in the fragment's scope (on the main thread, cancelled with the fragment). */
fun DialogFragmentType.launch(block: suspend CoroutineScope.() -> Unit): Job = coroutineLaunch(block = block)

/** The view model of the given class from Koin, held by the given owner. */
fun <T : ViewModel> Fragment.getViewModel(clazz: KClass<T>, owner: () -> ViewModelOwner): T =
    getViewModel(null, null, owner, clazz, null)

/* The factories the sales screen builds its app bar with: each makes a fresh view for the (themed) context. */
object DesignViewFactories {
    val coordinatorLayoutFactory: (Context) -> LinkedCoordinatorLayout = CoordinatorLayoutFactory
    val appBarLayoutFactory: (Context) -> AppBarView = AppBarFactory
}

object AppCompatViewFactories {
    val toolbarFactory: (Context) -> ContextToolbar = { ctx: Context -> ContextToolbar(ctx) }
}

object ViewGroupFactories {
    val frameLayoutFactory: (Context) -> FrameContainerView = { ctx: Context -> FrameContainerView(ctx) }
    val relativeLayoutFactory: (Context) -> CustomRelativeLayout = { ctx: Context -> CustomRelativeLayout(ctx) }
    val linearLayoutFactory: (Context) -> android.widget.LinearLayout = ::LinearLayout
}

fun Context.dimensionPixelSize(resource: Int): Int = resources.getDimensionPixelSize(resource)

/** The page's title in the host's toolbar. */
fun Fragment.setPageTitle(title: String) {
    (activity as? ToolbarHost)?.setToolbarTitle(title)
}

/** The result page's title in the host's toolbar. */
fun Fragment.sendResult(title: String) = setPageTitle(title)

fun buildAlertDialog(context: Context, init: DialogBuilder<android.content.DialogInterface>.() -> Unit): DialogBuilder<android.content.DialogInterface> =
    context.buildAlertDialog(init)
