package unnamed

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel

/**
 * Resolves through this fragment's Koin instance, passing every argument on unchanged.
 */
fun <T : ViewModel> Fragment.getViewModel(
    qualifier: ValueProvider?,
    arg: ZeroArgFunction<Bundle>?,
    storeOwner: ZeroArgFunction<ViewModelFactory>,
    clazz: KeyedLookup<T>,
    extras: ZeroArgFunction<ParametersHolder>?
): T = resolveViewModel(getKoin(), qualifier, arg, storeOwner, clazz, extras)
