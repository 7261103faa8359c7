package unnamed

private val coreModule = buildModule {
    // The module binds FeedNavigator to an AppNavigator instance.
    single<FeedNavigator> {
        AppNavigator()
    }
}

val modules = listOf(coreModule)
