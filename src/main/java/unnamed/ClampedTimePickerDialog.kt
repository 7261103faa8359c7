/*
 * Shows a time picker limited to an optional minimum and maximum time. Each user change and each
 * setter call runs clamp, which snaps an out-of-range time to the nearest bound, saves it in hour
 * and minute, and shows it with updateTime.
 */
package unnamed

import android.app.TimePickerDialog
import android.content.Context
import android.widget.TimePicker

class ClampedTimePickerDialog(
    context: Context,
    theme: Int,
    callBack: TimePickerDialog.OnTimeSetListener,
    private var hour: Int,
    private var minute: Int,
    is24HourView: Boolean
) : TimePickerDialog(context, theme, callBack, hour, minute, is24HourView) {
    /**
     * The defaults of -1 and 100 lie outside 0–23, so until a setter runs, every hour takes the
     * unclamped first branch of clamp.
     */
    private var minHour = -1
    private var minMinute = -1
    private var maxHour = 100
    private var maxMinute = 100

    /** The shown time is kept within the new bound too (the dialog opens at the time it is given). */
    fun setMaxTime( hour: Int, minute: Int) {
        maxHour = hour
        maxMinute = minute
        clamp(this.hour, this.minute)
    }

    fun setMinTime( hour: Int, minute: Int) {
        minHour = hour
        minMinute = minute
        clamp(this.hour, this.minute)
    }

    override fun onTimeChanged(view: TimePicker, hourOfDay: Int, minuteOfHour: Int) {
        super.onTimeChanged(view, hourOfDay, minuteOfHour)
        clamp(hourOfDay, minuteOfHour)
    }

    /**
     * With a minimum of 08:15, picking 07:40 or 08:05 becomes 08:15, while 08:30 stays, because on
     * the boundary hour only the minute is compared.
     */
    private fun clamp(hourOfDay: Int, minuteOfHour: Int) {
        var validHour = hourOfDay
        var validMinute = minuteOfHour

        if(hourOfDay > minHour && hourOfDay<maxHour){
            hour = hourOfDay
            minute = minuteOfHour
        } else if (hourOfDay<=minHour){
            hour = minHour
            if(hourOfDay < minHour || minuteOfHour < minMinute) {
                validMinute = minMinute
            }
            minute = validMinute
        }else{
            // Hours at or above maxHour snap to maxHour. With max 17:30, choosing 17:50 or 18:10
            // becomes 17:30.
            hour = maxHour
            if (hourOfDay > hour || minuteOfHour > maxMinute) validMinute = maxMinute
            minute = validMinute
        }

        updateTime(hour, minute)
    }
}
