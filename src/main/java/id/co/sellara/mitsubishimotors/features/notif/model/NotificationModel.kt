/*
 * Notification response that extends BaseDataModel with a list of Data entries and adds unread
 * counters and an indicator flag. Their setters are private, so code outside the class can only
 * read them.
 */
package id.co.sellara.mitsubishimotors.features.notif.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class NotificationModel : BaseDataModel<List<NotificationModel.Data>>() {

    /**
     * Null means the value was never set, which is not the same as false.
     */
    var show_indicator: Boolean? = null
        private set

    /**
     * Starts at 0, so a missing count reads as no unread items.
     */
    var unread_all: Int = 0
        private set

    var unread_section: Int = 0
        private set

    /**
     * Every property has a default, so Data() can be built with no arguments.
     */
    data class Data (
        val action_type: String? = "",
        val date: Date? = Date(),
        val date_format: String? = "",
        val deeplink: String? = "",
        val deeplink_text: String? = "",
        val description: String? = "",
        val description_detail: String? = "",
        val id: Int? = 0,
        val image: String? = "",
        val item_id: Int = 0,
        val read: Boolean? = false,
        val title: String? = "",
        val type: String?= "",
        val type_title: String? = "",
        val webview_link: String? = ""
    )

    /**
     * Nested date holder with a date string, a timezone name and a timezone type number.
     */
    data class Date (
        val date: String? ="",
        val timezone: String?="",
        val timezone_type: Int?=0
    )
}
