/*
 * Request body that names a history entry and an optional prediction id.
 */
package id.co.sellara.mitsubishimotors.features.creditSimulation.model

/**
 * prediction_id defaults to 0 when it is not passed.
 */
data class PostInquiryToEmail(
    var history_id: Int,
    var prediction_id: Int? = 0,
    var c : String
)
