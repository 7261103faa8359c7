/*
 * Parcelable record of one day's service hours as start and end strings, each nullable with an
 * empty default.
 */
package id.co.sellara.mitsubishimotors.features.dealer.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class ServiceWorkHourModel(
        val day: String? = "",
        val start: String? = "",
        val end: String? = ""
): Parcelable
