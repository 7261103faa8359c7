/*
 * Shows the QR scan layout and places a ScanFragment into its content container. The fragment is
 * built by ScanFragment.newInstance from the launching intent's extras.
 */
package id.co.sellara.mitsubishimotors.features.qrcode

import android.os.Bundle

import unnamed.BaseActivity
import unnamed.QRCodeScanLayout
import unnamed.R
import unnamed.ScanFragment
import unnamed.setContentView

class QRCodeDirectScanActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ui = QRCodeScanLayout()
        ui.setContentView(this)

        supportFragmentManager.beginTransaction().apply {
            // The tag lets the fragment be found again later through ScanFragment.tag.
            replace(R.id.content_container, ScanFragment.newInstance(intent.extras), ScanFragment.tag)
        }.commit()
    }

}
