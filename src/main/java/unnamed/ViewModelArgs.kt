package unnamed

import android.os.Bundle

import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner

/**
 * Parameters required to create and resolve a [ViewModel]
 */
class ViewModelArgs<T : Any>(
    /** The class of the requested [ViewModel].*/
    val clazz: kotlin.reflect.KClass<T>,
    /** Optional qualifier.*/
    val qualifier: Qualifier?,
    /** Optional provider of the creation parameters.*/
    val initializer: (() -> ParametersHolder)?,
    /** Optional arguments bundle.*/
    val extras: Bundle?,
    /** The [ViewModelStore] bound to the [ViewModel].*/
    val viewModelStore: ViewModelStore,
    /** Optional [SavedStateRegistryOwner].*/
    val savedStateRegistryOwner: SavedStateRegistryOwner?
)
