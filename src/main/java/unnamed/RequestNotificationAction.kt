/*
 * Wraps an Action with a request count; toString shows only the count.
 */
package unnamed

class RequestNotificationAction(
   action: Action,
   val requestCount: Int
): ActionBase(action) {
   override fun toString(): String {
      return "RequestNotificationAction(requestCount=${requestCount})"
   }
}
