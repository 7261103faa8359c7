/*
 * Resolves a view model from a Koin scope: the first overload collects the class, qualifier,
 * parameters, optional state bundle and the owner's store and state registry into arguments, and
 * the second passes them to a provider.
 */
package unnamed

import org.koin.core.scope.Scope
import android.os.Bundle
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass

fun <T : ViewModel> Scope.getViewModel(
	qualifier: Qualifier?,
	state: (() -> Bundle)?,
	owner: () -> ViewModelOwner,
	clazz: KClass<T>,
	parameters: ParametersDefinition?,
): T {
	// The owner lambda runs once here, and the state lambda only when non-null.
	val viewModelFactory = owner()
	val args = ViewModelArgs(
		clazz,
		qualifier,
		parameters,
		state?.invoke(),
		viewModelFactory.store,
		viewModelFactory.stateRegistry,
	)
	return getViewModel(args)
}

fun <T : ViewModel> Scope.getViewModel(
	viewModelParameters: ViewModelArgs<T>,
): T {
	return createViewModelProvider(viewModelParameters).resolveInstance(viewModelParameters)
}
