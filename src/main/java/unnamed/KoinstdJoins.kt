@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import org.koin.core.scope.Scope
import androidx.fragment.app.Fragment
import org.koin.androidx.viewmodel.createViewModelProvider
import org.koin.androidx.viewmodel.resolveInstance

/*
 * The names under which the stdlib copy ModuleNameResolver.kt reaches its bases in the served Kotlin
 * 1.7.22 stdlib (its internal declarations, which the copy mirrors), and the fragment form of NavigationUtils'
 * openDeepLink that WebPageFragment (the web page fragment nothing opens) calls.
 */

/** A compiled suspend function's continuation: the stdlib's own base of them. */
internal typealias BaseContinuation = kotlin.coroutines.jvm.internal.BaseContinuationImpl

/** Opens the link from [fragment]'s activity; with [isClosingCurrentActivity] that activity closes. */
fun NavigationUtils.openDeepLink(fragment: Fragment, url: String, isClosingCurrentActivity: Boolean = false): Boolean {
    val activity = fragment.activity ?: return false
    return openDeepLink(activity, url, isClosingCurrentActivity)
}

// stdlib part: what the stdlib copies ArraysKt, ArityLambda, EmptyIterable, SequenceUtils, CoroutineIntrinsicsKt and
// SequenceBuilderKt name under other names: the served stdlib (its internals reached with this file's suppression) or
// a sibling copy.

/** The fixed-size list view of an array that ArraysKt.kt's asList returns: the served stdlib's own asList. */
object ArraysUtil {
    fun <T> asList(array: Array<out T>): List<T> = array.asList()
}

/** The base of ArityLambda.kt (a suspend lambda): the continuation copy SuspendLambda.kt extends too. */
internal typealias ContinuationBase = InterceptedContinuation

/** The iterator of EmptyIterable.kt: the served stdlib's own empty iterator. */
internal typealias EmptyIteratorSource = kotlin.collections.EmptyIterator
internal val EmptyIteratorSource.instance: Iterator<Nothing> get() = this

/** What SequenceUtils.kt's generateSequence returns: the served stdlib's generateSequence (its GeneratorSequence). */
class GeneratorIterable<T : Any>(private val seedFunction: () -> T?, private val nextFunction: (T) -> T?) : TypedIterable<T> {
    override fun iterator(): Iterator<T> = generateSequence(seedFunction, nextFunction).iterator()
}
// part koin (Koin internals): the names the copies of Koin's container and view-model resolution give Koin 2.2.3's own.
/** Koin's qualifier and its definition parameters' supplier. */
typealias Qualifier = org.koin.core.qualifier.Qualifier
typealias ParametersDefinition = org.koin.core.parameter.ParametersDefinition

/** Koin's view-model provider and resolution, for the args of ViewModelArgs (Koin's ViewModelParameter under the copy's names). */
fun <T : androidx.lifecycle.ViewModel> Scope.createViewModelProvider(args: ViewModelArgs<T>) =
    createViewModelProvider(args.toParameter())

fun <T : androidx.lifecycle.ViewModel> androidx.lifecycle.ViewModelProvider.resolveInstance(args: ViewModelArgs<T>): T =
    resolveInstance(args.toParameter())

fun <T : Any> ViewModelArgs<T>.toParameter() = org.koin.androidx.viewmodel.ViewModelParameter(
    clazz, qualifier, initializer, extras, viewModelStore, savedStateRegistryOwner)

/** CoroutineIntrinsicsKt.kt's check of the result a continuation resumes with: a failure's exception is thrown. */
internal fun throwOnFailure(result: Result<*>) {
    result.getOrThrow()
}

/** The continuation CoroutineIntrinsicsKt.kt creates and intercepts: the continuation copy SuspendLambda.kt extends. */
internal typealias ContinuationImpl = InterceptedContinuation
