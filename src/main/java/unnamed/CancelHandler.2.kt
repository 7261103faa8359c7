package unnamed

/**
 * Abstract type joining ThrowableHandler with HandlerMarker and adding no members of its own.
 */
public abstract class CancelHandler : ThrowableHandler(), HandlerMarker
