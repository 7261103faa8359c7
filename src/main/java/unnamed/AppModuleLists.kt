package unnamed

/*
 * The Koin module lists that MyApp.initKoin joins besides the features' own holders (HomeModule.modules, ...). Each
 * list gathers the module holders of its kind; a feature whose holder MyApp does not name adds it here.
 */

/** App-wide singles; the navigation routers the screens inject (AppModules: IntentNavigator; ModuleDefinitions:
 *  AppNavigator, the chat's feed navigator) and ModuleDefinitions' Bengkel Siaga data source, repository and view model. */
val appModules: List<Module> =
    CarModules.modules + AppModules.modules + ModuleDefinitions.coreModules + ModuleDefinitions.modules

/** The shared OkHttpClient and the network state (ApiConfig.kt). */
val networkModules: List<Module> = koinModules

val databaseModules: List<Module> = listOf()

/** FAQ; feeds (FeedModules.kt), the community (BetterMode) pages, credit simulation (CreditSimulationModules), QR code
 *  check-in (DataModulesKt), the profile screens (ProfileModules) and the Ponta link (AppModules.allModules). */
val repositoryModules: List<Module> =
    faqModules + feedsModules + BetterModeModules.modules + CreditSimulationModules.modules + allModules + modules +
        AppModules.allModules

val useCaseModules: List<Module> = listOf()

/** Retrofit data sources of features without a holder of their own; the sales consultant choice (SalesModules). */
val remoteModules: List<Module> = SalesModules.modules

val localModules: List<Module> = listOf()

val preferenceModules: List<Module> = listOf()

val mapperModules: List<Module> = listOf()

val utilModules: List<Module> = listOf()

val serviceModules: List<Module> = listOf()

val apiModules: List<Module> = listOf()

val sessionModules: List<Module> = listOf()

val workerModules: List<Module> = listOf()

val locationModules: List<Module> = listOf()

val notificationModules: List<Module> = listOf(notificationModule)

/** Chatbot (Qiscus) data sources, repository and view models. */
val chatModules: List<Module> = ChatBotModules.modules

val analyticsModules: List<Module> = listOf()
