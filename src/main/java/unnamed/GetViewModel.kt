package unnamed

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel

/**
 * Resolve a view model instance of type [clazz] for this [ComponentActivity].
 * @param bundle - state bundle
 * @param owner - owner of the view model
 * @param clazz - class of the view model
 * @param parameters - additional view model parameters
 */
fun <T : ViewModel> ComponentActivity.getViewModel(
    viewModelOwner: ViewModelOwner?,
    bundle: (() -> Bundle)?,
    owner: () -> ActivityOwnerHolder,
    clazz: KeyedLookup<T>,
    parameters: (() -> ViewModelParameters)?
): T = ViewModelExtensionsKt2.getViewModel(this.getKoin(), viewModelOwner, bundle, owner, clazz, parameters)
