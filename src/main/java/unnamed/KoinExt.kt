/*
 * Delegates to getViewModel on the scope returned by moduleManager.getScope(), forwarding all five
 * arguments unchanged.
 */
package unnamed

import android.os.Bundle
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass

fun <T : ViewModel> ModuleHost.getViewModel(
    qualifier: Qualifier?,
    extras: (() -> Bundle)?,
    owner: () -> ViewModelOwner,
    clazz: KClass<T>,
    parameters: ParametersDefinition?
): T = moduleManager.getScope().getViewModel(qualifier, extras, owner, clazz, parameters)
