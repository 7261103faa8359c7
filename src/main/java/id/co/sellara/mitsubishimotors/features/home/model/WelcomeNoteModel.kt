/*
 * Holds one welcome note read by Gson, with each JSON key set by its SerializedName, and can be
 * passed between Android components because it is Parcelable.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code for all nine constructor properties; the timestamps stay
 * raw strings.
 */
@Parcelize
data class WelcomeNoteModel (
    @SerializedName("Id")
    val id:Int,
    @SerializedName("Name")
    val name:String,
    @SerializedName("Title")
    val title:String,
    @SerializedName("Text")
    val text:String,
    @SerializedName("Photo")
    val photo:String,
    @SerializedName("Type")
    val type:String,
    @SerializedName("Disable")
    val disable:Int,
    @SerializedName("created_at")
    val createdAt:String,
    @SerializedName("updated_at")
    val updatedAt:String
):Parcelable
