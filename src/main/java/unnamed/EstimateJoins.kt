package unnamed

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** Koin's view-model owner (a store and its saved-state registry) under the name the estimate screen uses. */
object ViewModelHost {
    fun of(storeOwner: ViewModelStoreOwner, stateRegistry: SavedStateRegistryOwner?): ViewModelOwner =
        ViewModelOwner.from(storeOwner, stateRegistry)
}

/** Koin's getViewModel for an activity in the positional form the estimate screen calls it (activity, qualifier, state, owner, class, parameters). */
@JvmName("resolveActivityViewModel")
fun <T : ViewModel> resolveViewModel(
    activity: ComponentActivity,
    qualifier: Qualifier?,
    state: (() -> Bundle)?,
    owner: () -> ViewModelOwner,
    clazz: KClass<T>,
    parameters: (() -> DefinitionParameters)?
): T = activity.getViewModel(qualifier, state, owner, clazz, parameters)
