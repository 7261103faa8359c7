/*
 * Holds a list of Data posts as the BaseDataModel payload, where each post carries author names,
 * profile image URLs and an optional list of Media items, and every field defaults to an empty
 * string or empty list.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class TrafficModel : BaseDataModel<List<TrafficModel.Data>>() {
    data class Data(
        val created_at: String? = "",
        val created_at_format: String? = "",
        val full_text: String? = "",
        val media: List<Media>? = emptyList(),
        val name: String? = "",
        val profile_image_url: String? = "",
        val profile_image_url_https: String? = "",
        val profile_image_url_https_original: String? = "",
        val profile_image_url_original: String? = "",
        val screen_name: String? = ""
    )

    /**
     * Because variants is typed List<Any>, its elements have no fixed type and must be cast by
     * whatever code reads them.
     */
    data class Media(
        val media_url: String? = "",
        val media_url_https: String? = "",
        val type: String? = "",
        val variants: List<Any>? = emptyList()
    )
}
