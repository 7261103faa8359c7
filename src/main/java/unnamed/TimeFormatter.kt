package unnamed

import android.annotation.SuppressLint

/**
 * Util untuk format durasi.
 * Input: durasi dalam menit (Float)
 * Output: format "H:MM"
 */
object TimeFormatter {
    /**
     * String.format uses the device default locale here, so digits can differ per locale.
     */
    @SuppressLint("DefaultLocale")
    fun formatDuration(durationInMinutes: Float): String {
        val hours = (durationInMinutes / 60).toInt()
        // Fractional minutes are dropped, e.g. 125.5 gives hours 2, minutes 5, so the result is
        // "2:05".
        val minutes = (durationInMinutes % 60).toInt()
        // Pastikan menit 2 digit untuk mencegah 1:5
        return String.format("%d:%02d", hours, minutes)
    }
}
