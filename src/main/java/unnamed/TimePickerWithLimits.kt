/*
 * Time picker dialog that pulls the chosen time back inside optional lower and upper bounds. Every
 * time change and every bound setter runs clamp. clamp stores the corrected hour and minute and
 * pushes them back into the dialog through updateTime.
 */
package unnamed

import android.app.TimePickerDialog
import android.content.Context
import android.widget.TimePicker

class TimePickerWithLimits constructor(
        context: Context,
        themeResId: Int,
        callBack: TimePickerDialog.OnTimeSetListener,
        hour: Int,
        minute: Int,
        is24HourView: Boolean
) : TimePickerDialog(
        context,
        themeResId,
        callBack,
        hour,
        minute,
        is24HourView
) {
    /**
     * The defaults -1 and 100 lie outside any real hour, so when no bounds are set every time
     * passes unchanged.
     */
    private var minHour = -1
    private var minMinute = -1

    private var maxHour = 100
    private var maxMinute = 100

    private var currentHour: Int = hour
    private var currentMinute: Int = minute


    /** The shown time is kept within the new bound too (the dialog opens at the time it is given). */
    fun setMaxTime(maxHour: Int, maxMin: Int) {
        this.maxHour = maxHour
        maxMinute = maxMin
        clamp(currentHour, currentMinute)
    }

    fun setMinTime(minHour: Int, minMin: Int) {
        this.minHour = minHour
        minMinute = minMin
        clamp(currentHour, currentMinute)
    }

    override fun onTimeChanged(view: TimePicker, hour: Int, minute: Int) {
        super.onTimeChanged(view, hour, minute)
        clamp(hour, minute)
    }

    private fun clamp(hour: Int, minute: Int) {
        var minute = minute
        if (hour > minHour && hour < maxHour) {
            currentHour = hour
            currentMinute = minute
        } else if (hour <= minHour) {
            currentHour = minHour
            if (hour < minHour || minute < minMinute) {
                minute = minMinute
            }
            currentMinute = minute
        } else {
            currentHour = maxHour
            currentMinute = maxMinute
            currentMinute = if (hour > currentHour || minute > maxMinute) maxMinute else minute
        }

        updateTime(currentHour, currentMinute)
    }
}
