/*
 * Describes one tracked SPK vehicle order: car and variant, price figures held as Int, sale type
 * and its TrackingStatus.
 */
package id.co.sellara.mitsubishimotors.features.spktracker.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code, so TrackingStatus must itself be a type that Parcelize
 * can write.
 */
@Parcelize
data class SPKTrackingResultModel(
    val car_name: String,
    val discount: Int,
    val down_payment: Int,
    val image: String,
    val note: String,
    val price_type: String,
    val spk_number: String,
    val total_price: Int,
    val tracking_status: TrackingStatus,
    val type_of_sale: String,
    val unit_price: Int,
    val variant_name: String
): Parcelable
