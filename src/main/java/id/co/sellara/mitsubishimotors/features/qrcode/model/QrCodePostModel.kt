/*
 * A plain pair of required strings, code and c, with no defaults.
 */
package id.co.sellara.mitsubishimotors.features.qrcode.model

data class QrCodePostModel(
        val code: String,
        val c: String)
