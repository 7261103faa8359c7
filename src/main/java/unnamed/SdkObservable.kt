/*
 * Pushes an SdkInstance to observers; without setChanged, notifyObservers sends nothing.
 */
package unnamed

import java.util.Observable

class SdkObservable : Observable() {
    fun dispatch(sdkInstance: SdkInstance) {
        this.setChanged()
        this.notifyObservers(sdkInstance)
    }
}
