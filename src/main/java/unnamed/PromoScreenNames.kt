package unnamed

import android.app.Activity
import android.content.Context
import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import org.jetbrains.anko.AnkoContext
import org.jetbrains.anko.custom.ankoView

/*
 * The names the special-promo screens (SpecialPromoActivity, PromoListFragment, PromoMitsubishiFragment,
 * SpecialPromoAdapter, SpecialPromoDetailFragment) call, for pieces the build has under other names.
 */

/** The promo list's one page ("Promo Northwind"): the promo list screen. */
typealias BrandPromoFragment = PromoMitsubishiFragment

/** The view DSL's internals (context of a parent, themed context, adding a view) under the promo list's name. */
typealias UiInternals = ActivityNavigator

/** The app's preferences under the name the promo list reads the user id from. */
typealias Cache = CachePrefs

/** A fragment's view built in code, whose root view() gives. */
class BuiltUi(private val context: AnkoContext<Fragment>) {
    fun view(): View = context.view
}

fun UiBuilder.build(fragment: Fragment, init: AnkoContext<Fragment>.() -> Unit): BuiltUi = BuiltUi(create(fragment, init))

/** What a screen asks its host's toolbar to show. */
class ToolbarConfig(val titleRes: Int) {
    companion object {
        val promoList = ToolbarConfig(R.string.special_promo)
    }
}

fun ToolbarHost.setToolbar(config: ToolbarConfig) = setTitleRes(config.titleRes)

/** The tag the promo detail is shown and navigated under, and the key of its data. */
val SpecialPromoDetailFragment.Companion.tag: String get() = SpecialPromoDetailFragment::class.java.name
val SpecialPromoDetailFragment.Companion.dataKey: String get() = "${tag}_data"

fun Fragment.trackScreenView(screenName: String) = trackScreen(screenName)

/** A "yyyy-MM-dd[ HH:mm:ss]" date as the app shows dates ("01 Dec 2026"). */
fun String.toDateLocal(): String = StringUtils.formatDate(this)

/* The promo view model's state under the names the promo list observes. */

val SpecialPromoViewModel.promosEmpty: LiveData<Boolean> get() = empty

/** The offline panel shows while the last load found no connection. */
val SpecialPromoViewModel.loading: LiveData<Boolean> get() = noInternetEventData

val SpecialPromoViewModel.failure: LiveData<ResultEvent> get() = errorEventData

val SpecialPromoViewModel.error: LiveData<Boolean> get() = failureEventData

suspend fun SpecialPromoViewModel.SpecialPromoLoadCoroutine() = loadSpecialPromos()

/** A failed load: the event's message, or sign-in when the session ended. */
fun DialogFragmentType.handleFailure(event: ResultEvent?) = showError(event)

/* The promo row's builder (SpecialPromoAdapter): `context.createView { h -> h.constraintLayout { ... + child } }`. */

class RowViewBuilder(val ui: AnkoContext<Context>) {
    inline fun constraintLayout(init: RowLayout.() -> Unit): RowLayout =
        RowLayout(ui.ctx).apply(init).also { ui.addView(it, null) }
}

/** A constraint layout that takes its children with `+ child`. */
open class RowLayout(ctx: Context) : ConstraintLayout(ctx) {
    operator fun View.unaryPlus() = this@RowLayout.addView(this)
}

fun Context.createView(init: (RowViewBuilder) -> Unit): View {
    val ui = AnkoContext.create(this)
    init(RowViewBuilder(ui))
    return ui.view
}

fun <T : View> T.constraintLayoutParams(init: ConstraintLayout.LayoutParams.() -> Unit): T {
    layoutParams = ConstraintLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply(init)
    return this
}

fun Context.dpipx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

fun View.applyCardColor(colorRes: Int) = setBackgroundColor(ContextCompat.getColor(context, colorRes))

fun TextView.applyTextPadding(px: Int) = setPadding(px, px, px, px)

/** An image clipped to rounded corners of [cornerRadius] pixels. */
class RoundedImageView(ctx: Context) : AppCompatImageView(ctx) {
    var cornerRadius: Int = 0
        set(value) {
            field = value
            invalidateOutline()
        }

    init {
        scaleType = ScaleType.CENTER_CROP
        clipToOutline = true
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) =
                outline.setRoundRect(0, 0, view.width, view.height, cornerRadius.toFloat())
        }
    }
}

fun Context.dimens(resId: Int): Int = resources.getDimensionPixelSize(resId)

/** The image page factory under the name the promo gallery calls it by. */
val ImagePreviewFragment.ArgsFactory.factory: ImagePreviewFragment.ArgsFactory get() = this
