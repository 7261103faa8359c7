/*
 * Parcelable record of an operating day, hour and combined day_hour text, with every field
 * defaulting to an empty string.
 */
package id.co.sellara.mitsubishimotors.features.dealer.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class OperationalModel(
        val day: String? = "",
        val hour: String? = "",
        val day_hour: String = ""
): Parcelable
