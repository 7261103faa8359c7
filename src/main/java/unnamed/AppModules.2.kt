package unnamed

import org.koin.dsl.module

private val appModule = module {
    // A single IntentNavigator instance serves every NavigationRouter request.
    single<NavigationRouter> { IntentNavigator() }
}

val modules = listOf(
    appModule
)
