package unnamed

interface ErrorHandler : ServiceLocatorComponent {
    /**
     * Any Throwable can be passed, including Error subclasses, not only exceptions.
     */
    fun handleError(cause: Throwable): Boolean
}
