package unnamed

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.annotation.AttrRes
import androidx.annotation.DimenRes
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/*
 * Names the home screens' files call that stand elsewhere under other names (home part).
 */

/** Koin's view-model owner (store + saved state), as the activity view-model lookups name it. */
typealias ViewModelOwner = org.koin.androidx.viewmodel.ViewModelOwner

/**
 * The form the activity view-model lookups written out as classes call (MainViewModelProvider, ...): [clazz] is
 * resolved in the activity's Koin for [owner]; the producers give the qualifier, the state bundle and the
 * parameters (each may give null).
 */
fun <T : ViewModel> getViewModel(
    activity: ComponentActivity,
    owner: ViewModelOwner,
    qualifier: () -> Any?,
    state: () -> Any?,
    clazz: KClass<T>,
    parameters: () -> Any?
): T {
    val bundle = state() as? Bundle
    val params = parameters() as? DefinitionParameters
    return activity.getKoin().getViewModel(
        qualifier() as? Qualifier, bundle?.let { b -> { b } }, { owner }, clazz, params?.let { p -> { p } }
    )
}

/** The menu entries MenuAdapter lists. */
typealias MenuItem2 = MenuItem

/** The background from a colour (or drawable) resource. */
var View.backgroundColorResource: Int
    @Deprecated("write-only", level = DeprecationLevel.ERROR) get() = throw UnsupportedOperationException()
    set(v) = setBackgroundResource(v)

/** A code-built toolbar title: the title font (as TextViewStyler gives the contact-us title) ... */
fun TextView.applyTitleStyle() = TextViewStyler.applyTitleFont(this)

/** ... on one line. */
fun TextView.applyTitleAppearance() = TextViewStyler.applyTitleLines(this)

/** Starts [clazz] from this activity. */
fun Activity.start(clazz: Class<out Activity>) = ActivityNavigator.start(this, clazz)

/** The order tracker's terms page, a bottom-sheet web view (WebViewDialogFragment, which SPKInputActivity opens by
 *  its own name), under the name the signature screen opens it by. */
object WebViewDialogs {
    val dialog = WebViewDialogFactory
}

object WebViewDialogFactory {
    fun create(): DialogFragment = WebViewDialogFragment.newInstance()
}
