package unnamed

import android.content.Context
import androidx.lifecycle.ViewModel
import org.koin.core.KoinApplication
import org.koin.core.logger.Level
import org.koin.core.definition.Definition
import org.koin.core.qualifier.Qualifier
import org.koin.android.ext.koin.androidContext as koinAndroidContext
import org.koin.androidx.viewmodel.dsl.viewModel as koinViewModel

/*
 * The Koin 2 DSL under the names the app's modules use (package unnamed): module { single { ... }; viewModel { ... } }
 * and androidLogger(LogLevel) (buildModule is in Module.kt, startKoinWith in KoinStartKt.kt).
 */

typealias Module = org.koin.core.module.Module

fun startKoin(appDeclaration: KoinApplication.() -> Unit): KoinApplication = startKoinWith(appDeclaration = appDeclaration)

fun KoinApplication.androidContext(context: Context): KoinApplication = koinAndroidContext(context)

/** The container logs its messages at [level] and up through the app's KoinAndroidLogger. */
fun KoinApplication.androidLogger(level: LogLevel): KoinApplication =
    logger(KoinAndroidLogger(when (level) {
        LogLevel.DEBUG -> Level.DEBUG
        LogLevel.INFO -> Level.INFO
        LogLevel.ERROR -> Level.ERROR
        LogLevel.NONE -> Level.NONE
    }))

fun module(createdAtStart: Boolean = false, override: Boolean = false, moduleDeclaration: Module.() -> Unit): Module =
    org.koin.dsl.module(createdAtStart, override, moduleDeclaration)

inline fun <reified T : ViewModel> Module.viewModel(
    qualifier: Qualifier? = null,
    override: Boolean = false,
    noinline definition: Definition<T>
) = koinViewModel(qualifier, override, definition)
