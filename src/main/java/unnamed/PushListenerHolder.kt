/*
 * Holds one mutable, nullable push message listener, which is null until assigned.
 */
package unnamed

import com.moengage.pushbase.push.PushMessageListener

class PushListenerHolder {
    var listener: PushMessageListener? = null
}
