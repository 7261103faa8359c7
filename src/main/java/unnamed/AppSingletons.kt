package unnamed

object AppSingletons {

    val coroutineScope: TaskDispatcher = DispatcherFactory.create()

    val appScope: TaskDispatcher = SchedulerRegistry.instance.dispatcher()

    /**
     * This is a getter, so each read returns the current DispatcherLoader.dispatcher.
     */
    val dispatchers: LoadedDispatcher get() = DispatcherLoader.dispatcher
}
