/*
 * Describes a themed campaign payload carried by BaseDataModel: Data holds banners, background
 * images, colours, greeting text, a date range and a list of Event entries. Every property is
 * nullable but defaults to an empty string, zero or an empty list, so a no-argument instance holds
 * no nulls, though callers can still pass null explicitly.
 */
package id.co.sellara.mitsubishimotors.features.home.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

/**
 * Adds no members of its own; it only fixes BaseDataModel's type parameter to the nested Data.
 */
class ThematicModel : BaseDataModel<ThematicModel.Data>() {
    /**
     * Colours, dates and timestamps are plain strings; nothing here parses or validates them.
     */
    data class Data(val banner_img_app: String? = "",
                    val banner_img_web_view: String? = "",
                    val bg_img_event: String? = "",
                    val bg_img_info: String? = "",
                    val bg_img_info_url: String? = "",
                    val bg_img_info_url_type: String? = "",
                    val button_colour: String? = "",
                    val created_at: String? = "",
                    val date_end: String? = "",
                    val date_start: String? = "",
                    val description: String? = "",
                    val events: List<Event>? = emptyList(),
                    val greetings: String? = "",
                    val header_img_app: String? = "",
                    val header_img_web_view: String? = "",
                    val icon_img: String? = "",
                    val id: Int? = 0,
                    val main_colour: String? = "",
                    val status: String? = "",
                    val text_colour: String? = "",
                    val title: String? = "",
                    val updated_at: String? = "")

    /**
     * Each Event pairs url with url_type, in parallel with bg_img_info_url and
     * bg_img_info_url_type on Data.
     */
    data class Event(val created_at: String? = "",
                     val id: Int? = 0,
                     val image: String? = "",
                     val sub_title: String? = "",
                     val title: String? = "",
                     val ui_id: Int? = 0,
                     val updated_at: String? = "",
                     val url: String? = "",
                     val url_type: String? = "")
}
