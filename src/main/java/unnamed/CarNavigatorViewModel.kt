/*
 * Keeps the latest NavigationEvent; setNavigator replaces it synchronously, and observers of the
 * exposed LiveData receive each new event.
 */
package unnamed

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class CarNavigatorViewModel : ViewModel() {

    private val navigatorLiveData = MutableLiveData<NavigationEvent>()

    fun getNavigatorLiveData() = navigatorLiveData

    fun setNavigator(navigator: NavigationEvent) {
        navigatorLiveData.value = navigator
    }


}
