/*
 * Describes one dated status step with title, description and a description_conversion text, all
 * non-null and Parcelable.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class HistoryStatusX(
    val date: String,
    val description: String,
    val description_conversion: String,
    val title: String
) : Parcelable
