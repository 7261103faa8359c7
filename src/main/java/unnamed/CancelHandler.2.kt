/*
 * Public abstract type joining ThrowableHandler and HandlerMarker; the suppression permits
 * exposing its superclass.
 */
@file:Suppress("EXPOSED_SUPER_CLASS")
package unnamed

public abstract class CancelHandler2 : ThrowableHandler(), HandlerMarker
