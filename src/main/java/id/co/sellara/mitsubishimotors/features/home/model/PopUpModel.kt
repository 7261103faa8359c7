package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Promo pop-up shown on first launch (GET popuppromo); description is HTML. */
@Parcelize
data class PopUpModel(
    val id: Int? = null,
    val title: String? = null,
    val description: String? = null,
    val photo: String? = null
) : Parcelable
