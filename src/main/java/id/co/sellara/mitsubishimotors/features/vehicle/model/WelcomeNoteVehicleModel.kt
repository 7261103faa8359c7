/*
 * Immutable welcome-note model that Gson fills from JSON, matching fields by the SerializedName
 * keys, such as Id and created_at, rather than by the Kotlin property names.
 */
package id.co.sellara.mitsubishimotors.features.vehicle.model

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties, so instances can be
 * passed in a Bundle.
 */
@Parcelize
data class WelcomeNoteVehicleModel(

	@field:SerializedName("Id")
	val id: Int,

	@field:SerializedName("Name")
	val name: String,

	@field:SerializedName("Title")
	val title: String,

	@field:SerializedName("Text")
	val text: String,

	@field:SerializedName("Photo")
	val photo: String,

	@field:SerializedName("Type")
	val type: String,

	@field:SerializedName("Disable")
	val disable: Int,

	@field:SerializedName("created_at")
	val createdAt: String,

	@field:SerializedName("updated_at")
	val updatedAt: String
) : Parcelable
