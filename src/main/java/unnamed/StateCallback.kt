/*
 * Two-outcome callback for reporting whether an operation succeeded or failed.
 */
package unnamed

interface StateCallback {
     fun onSuccess()
     fun onError()
}
