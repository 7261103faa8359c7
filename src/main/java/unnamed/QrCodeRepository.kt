/*
 * Runs the remote event check-in through BaseRepository's executeSafely, which returns the outcome
 * as an ApiResult.
 */
package unnamed

import id.co.sellara.mitsubishimotors.features.qrcode.QrCodeDataSource
import id.co.sellara.mitsubishimotors.features.qrcode.model.QrCodeModel
import id.co.sellara.mitsubishimotors.features.qrcode.model.QrCodePostModel

/** QR code check-in through QrCodeDataSource; callers get an ApiResult. */
class QrCodeRepository(
    private val remote: QrCodeDataSource,
    db: ContactUsLocalStore
) : BaseRepository(db) {

    /**
     * Passes the token and post model unchanged to checkinEvent; the returned data may be null.
     */
    suspend fun scanQrCode(token: String, model: QrCodePostModel): ApiResult<QrCodeModel.Data?> =
        executeSafely { remote.checkinEvent(token, model) }
}
