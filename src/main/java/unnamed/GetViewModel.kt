package unnamed

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.qualifier.Qualifier

/**
 * Resolve a view model instance of type [clazz] for this [ComponentActivity].
 * @param bundle - state bundle
 * @param owner - owner of the view model
 * @param clazz - class of the view model
 * @param parameters - additional view model parameters
 */
fun <T : ViewModel> ComponentActivity.getViewModel(
    viewModelOwner: Qualifier?,
    bundle: (() -> Bundle)?,
    owner: () -> ViewModelOwner,
    clazz: KClass<T>,
    parameters: (() -> DefinitionParameters)?
): T = this.getKoin().getViewModel(viewModelOwner, bundle, owner, clazz, parameters)
