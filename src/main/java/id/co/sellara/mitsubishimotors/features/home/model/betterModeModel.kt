/*
 * Holds one nullable URL string, with no Gson names or Parcelable support.
 */
package id.co.sellara.mitsubishimotors.features.home.model

data class betterModeModel(
    val irameUrl : String?
)
