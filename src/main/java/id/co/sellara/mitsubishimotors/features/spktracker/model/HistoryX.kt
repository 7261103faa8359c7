/*
 * Groups a VIN, engine number, PDI status code, message and file with current_process_sequence and
 * a list of HistoryStatusX steps, Parcelable so the record and its nested steps travel together.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * No field has a default or is nullable, so every value, status included, must be supplied.
 */
@Parcelize
data class HistoryX(
    val vin: String,
    val engine_number: String,
    val pdi_status_code: Int,
    val pdi_status_message: String,
    val pdi_file: String,
    val current_process_sequence: Int,
    val status: List<HistoryStatusX>
) : Parcelable
