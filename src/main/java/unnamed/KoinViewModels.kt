package unnamed

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.viewModel as koinViewModel
import org.koin.androidx.viewmodel.ext.android.sharedViewModel as koinSharedViewModel
import org.koin.android.ext.android.inject as koinInject

/*
 * View-model lookups under the names the screens use (the owner types are in KoinNames.kt):
 * `by getViewModel { ViewModelOwner.from(this, this) }`, and getViewModel() for the screen's own view model.
 */

/** The activity's view model of type T, made by Koin on first use, in the store [owner] gives. */
inline fun <reified T : ViewModel> ComponentActivity.getViewModel(noinline owner: () -> ViewModelOwner): Lazy<T> =
    koinViewModel(owner = owner)

/* The screen's own view model, for the screens that ask for it as getViewModel(). */

fun <VM : BaseViewModel> BaseBindingActivity<VM>.getViewModel(): VM = viewModel

fun <T : BaseViewModel> BaseVmFragment<T>.getViewModel(): T = viewModel

/* The Koin delegates under the names some screens import from this package (`by viewModel<T>()`, `by inject()`). */

inline fun <reified T : ViewModel> ComponentActivity.viewModel(): Lazy<T> = koinViewModel()

/** A fragment's view model, in the store that [owner] (or [ownerProducer], the other name screens give it) gives. */
inline fun <reified T : ViewModel> androidx.fragment.app.Fragment.viewModel(
    noinline owner: (() -> ViewModelOwner)? = null,
    noinline ownerProducer: (() -> ViewModelOwner)? = null
): Lazy<T> = koinViewModel(owner = owner ?: ownerProducer ?: { ViewModelOwner.from(this, this) })

/** The hosting activity's view model, shared by its fragments. */
inline fun <reified T : ViewModel> androidx.fragment.app.Fragment.sharedViewModel(): Lazy<T> = koinSharedViewModel()
/** The activity's view model of type T, made by Koin now (`lazy { getViewModel<T>() }`). */
inline fun <reified T : ViewModel> ComponentActivity.getViewModel(): T = koinViewModel<T>().value

inline fun <reified T : Any> android.content.ComponentCallbacks.inject(): Lazy<T> = koinInject()
