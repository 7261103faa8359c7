package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import kotlin.reflect.KClass
import org.koin.android.ext.android.getKoin
import org.koin.androidx.viewmodel.koin.getViewModel
import org.koin.core.qualifier.Qualifier

/**
 * Resolves through this fragment's Koin instance, passing every argument on unchanged.
 */
fun <T : ViewModel> Fragment.getViewModel(
    qualifier: Qualifier?,
    arg: (() -> Bundle)?,
    storeOwner: () -> ViewModelFactory,
    clazz: KClass<T>,
    extras: (() -> ParametersHolder)?
): T = getKoin().getViewModel(qualifier, arg, storeOwner, clazz, extras)
