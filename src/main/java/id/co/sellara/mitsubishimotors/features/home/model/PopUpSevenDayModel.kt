package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** Seven-day follow-up survey pop-up; content is HTML, survey_link opens on "follow survey". */
@Parcelize
data class PopUpSevenDayModel(
    val id: Int,
    val image: String? = null,
    val content: String? = null,
    val survey_link: String? = null
) : Parcelable
