/*
 * Publishes a picked hour and minute as a TimePickedEvent on timePicked for observers.
 */
package unnamed

import androidx.lifecycle.ViewModel
import com.akexorcist.snaptimepicker.extension.TimePickedEvent

class TimePickerViewModel : ViewModel() {
    val timePicked = SingleEventLiveData<TimePickedEvent>()
    fun publishTime(hour: Int, minute: Int) {
        timePicked.value = TimePickedEvent(hour, minute)
    }
}
