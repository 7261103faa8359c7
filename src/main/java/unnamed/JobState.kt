/*
 * Holds a platform JobParameters object together with an immutable needsReschedule flag.
 */
package unnamed

import android.app.job.JobParameters

internal class JobState(val jobParameters: JobParameters, val needsReschedule: Boolean)
