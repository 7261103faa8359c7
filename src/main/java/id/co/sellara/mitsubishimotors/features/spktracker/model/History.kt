/*
 * Carries one dated history entry with title and description, Parcelable so it can travel in an
 * Android Bundle.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class History(
    val date: String,
    val description: String,
    val title: String
) : Parcelable
