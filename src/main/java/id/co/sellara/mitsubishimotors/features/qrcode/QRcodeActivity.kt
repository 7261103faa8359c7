/*
 * Hosts the QR code screen. onCreate records the page_qr view through trackPage, then builds
 * QrCodeLayout and sets it as the content view. Permission results are forwarded to the imported
 * onRequestPermissionsResult helper together with this activity.
 */
package id.co.sellara.mitsubishimotors.features.qrcode

import android.os.Bundle

import unnamed.BaseActivity
import unnamed.onRequestPermissionsResult
import unnamed.QrCodeLayout
import unnamed.setContentView

class QRcodeActivity : BaseActivity() {

    /**
     * Valid only once onCreate has assigned it; reading it earlier throws.
     */
    lateinit var qRcodeUI: QrCodeLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        trackPage("page_qr")
        qRcodeUI = QrCodeLayout()
        qRcodeUI.setContentView(this)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // This unqualified call resolves to the imported top-level function, because its four
        // arguments do not fit the three-parameter member override.
        onRequestPermissionsResult(this,requestCode,permissions,grantResults)
    }
}
