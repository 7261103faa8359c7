/*
 * Pairs a job's JobParameters with an EventCallback so both travel together.
 */
package unnamed

import android.app.job.JobParameters

internal class JobWrapper(
    val jobParameters: JobParameters,
    val jobCompleteListener: EventCallback
)
