package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.qualifier.Qualifier
import org.koin.core.qualifier.named

/**
 * Resolves through this fragment's Koin instance, passing every argument on unchanged.
 */
fun <T : ViewModel> Fragment.getViewModel(
    qualifier: Qualifier?,
    arg: (() -> Bundle)?,
    storeOwner: () -> ViewModelOwner,
    clazz: KClass<T>,
    extras: (() -> ParametersHolder)?
): T = getKoin().getViewModel(qualifier, arg, storeOwner, clazz, extras)

/**
 * The form the view-model lookups written out as classes call (ViewModelRetriever): the qualifier is named by
 * [qualifier]'s value, the other producers are handed to Koin as they are.
 */
@Suppress("UNCHECKED_CAST")
fun <T : ViewModel> getViewModel(
    fragment: Fragment,
    qualifier: ValueProvider,
    state: () -> Any,
    owner: () -> Any,
    clazz: KClass<T>,
    parameters: () -> Any
): T = fragment.getViewModel(
    named(qualifier.value), state as () -> Bundle, owner as () -> ViewModelOwner, clazz,
    parameters as () -> ParametersHolder
)
