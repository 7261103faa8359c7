/*
 * Holds a list of Data videos as the BaseDataModel payload, and unlike the tips and traffic
 * models, every field here is non-null, defaulting to an empty string or zero.
 */
package id.co.sellara.mitsubishimotors.features.feednews.model

import id.co.sellara.mitsubishimotors.network.model.BaseDataModel

class VideoModel : BaseDataModel<List<VideoModel.Data>>() {
    data class Data(
        val car_name: String = "",
        val description: String = "",
        val photo: String = "",
        val size: String = "",
        val title: String = "",
        val url: String = "",
        val video_id: Int = 0,
        val youtube_video_id: String = ""
    )
}
