/*
 * Declares a marker interface that only inherits the members of CancellableJob.
 */
package unnamed

interface KoinComponentMarker : CancellableJob
