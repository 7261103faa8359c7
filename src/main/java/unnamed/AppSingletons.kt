/*
 * Holds three shared values. The first two dispatchers are built once, on first use of the object.
 * The third is read from the coroutines main-dispatcher loader on every access.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package unnamed

import kotlinx.coroutines.MainCoroutineDispatcher as LoadedDispatcher
import kotlinx.coroutines.internal.MainDispatcherLoader as DispatcherLoader
import unnamed.CoroutineDispatcher as TaskDispatcher

object AppSingletons {

    val coroutineScope: TaskDispatcher = DispatcherFactory.create()

    val appScope: TaskDispatcher = SchedulerRegistry.instance.dispatcher()

    val dispatchers: LoadedDispatcher get() = DispatcherLoader.dispatcher
}
