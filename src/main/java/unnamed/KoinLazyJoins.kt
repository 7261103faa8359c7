package unnamed

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.savedstate.SavedStateRegistryOwner
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.parameter.DefinitionParameters

/*
 * The view-model lookups written out as classes for Koin 3's getViewModel(owner, store, extras) forms
 * (ViewModelLazyProvider, TradeInViewModelFactory, ViewModelLazyFactory), on the served Koin 2.2.3.
 */

/**
 * The form ViewModelLazyProvider calls (the credit simulation screen's view model): [clazz] is made by Koin in the
 * store of [owner], else of the owner [ownerProducer] gives, else the activity's own; [state] may give the state
 * bundle and [parameters] the definition parameters.
 */
fun <T : ViewModel> getViewModel(
    activity: ComponentActivity,
    owner: ViewModelOwner?,
    state: (() -> Any?)?,
    ownerProducer: (() -> Any?)?,
    clazz: KClass<T>,
    parameters: (() -> Any?)?
): T {
    val storeOwner = owner ?: ownerProducer?.invoke() as? ViewModelOwner ?: ViewModelOwner.from(activity, activity)
    val bundle = state?.invoke() as? Bundle
    val params = parameters?.invoke() as? DefinitionParameters
    return activity.getKoin().getViewModel(null, bundle?.let { b -> { b } }, { storeOwner }, clazz, params?.let { p -> { p } })
}

/**
 * The form TradeInViewModelFactory calls (the trade-in dialog's view model): [clazz] is made by Koin in the store
 * [storeProducer] gives, with the saved state of the owner [ownerProducer] gives (or of [owner]); the default
 * arguments in the creation extras are its initial state.
 */
fun <T : ViewModel> Fragment.getViewModel(
    owner: ViewModelOwner,
    ownerProducer: () -> ViewModelStoreOwner,
    storeProducer: () -> ViewModelStore,
    clazz: KClass<T>,
    extrasProducer: () -> CreationExtras
): T {
    val registry = ownerProducer() as? SavedStateRegistryOwner ?: owner.stateRegistry
    val state = extrasProducer()[DEFAULT_ARGS_KEY]
    val store = storeProducer()
    return getKoin().getViewModel(null, state?.let { s -> { s } }, { ViewModelOwner(store, registry) }, clazz, null)
}

/**
 * The form ViewModelLazyFactory calls: the view model of [viewModelClass] kept under the key [owner] names in the
 * store [storeProducer] gives (the store of the owner [ownerProducer] gives, by default), made by the factory
 * [factory] gives.
 */
fun <T : ViewModel> getViewModel(
    fragment: Fragment,
    owner: ValueProvider,
    ownerProducer: () -> ViewModelStoreOwner = { fragment },
    storeProducer: () -> ViewModelStore = { ownerProducer().viewModelStore },
    factory: () -> ViewModelProvider.Factory,
    viewModelClass: KClass<T>
): T = ViewModelProvider(storeProducer(), factory()).get(owner.value, viewModelClass.java)

/** The view model that posts a short link's visit (UrlShortenerRepository), as ViewModelLazyFactory names it. */
typealias UrlShortenerViewModel = TrackLoginViewModel
