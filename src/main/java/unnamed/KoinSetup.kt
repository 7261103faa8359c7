package unnamed

import android.content.Context
import androidx.lifecycle.ViewModel
import org.koin.core.KoinApplication
import org.koin.core.definition.Definition
import org.koin.core.logger.Level
import org.koin.core.qualifier.Qualifier
import org.koin.dsl.KoinAppDeclaration
import org.koin.android.ext.koin.androidContext as koinAndroidContext
import org.koin.androidx.viewmodel.dsl.viewModel as koinViewModel

/*
 * The Koin 2 DSL under the names the app's modules use (package unnamed): startKoin { androidContext(app);
 * androidLogger(LogLevel.ERROR); modules(...) }, module { single { ... }; viewModel { ... } } (buildModule is in Module.kt).
 */

typealias Module = org.koin.core.module.Module

/** A Koin module under the name some feature modules give it. */
typealias ModuleBuilder = org.koin.core.module.Module

fun startKoin(appDeclaration: KoinAppDeclaration): KoinApplication = org.koin.core.context.startKoin(appDeclaration = appDeclaration)

fun KoinApplication.androidContext(context: Context): KoinApplication =
    koinAndroidContext(context)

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
