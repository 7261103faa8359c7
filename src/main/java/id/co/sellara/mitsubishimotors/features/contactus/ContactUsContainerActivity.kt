/*
 * Hosts the contact-us flow. On creation it attaches a ContactUsLayout, puts a new
 * LeaveMsgFragment in the container view under that fragment's tag, and records the page view.
 * Permission results are passed on to PermissionHelper.
 */
package id.co.sellara.mitsubishimotors.features.contactus

import android.os.Bundle
import id.co.sellara.mitsubishimotors.R
import unnamed.BaseActivity
import unnamed.ContactUsLayout
import unnamed.LeaveMsgFragment
import unnamed.PermissionHelper
import unnamed.attachTo

class ContactUsContainerActivity : BaseActivity() {

    private val analytics = ContactUsLayout()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.attachTo(this)
        showContactUsFragment()
        trackPage("page_contactus")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // The superclass handling runs first, and then the result is forwarded along with this
        // activity so PermissionHelper can act on it.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionHelper.onRequestPermissionsResult(
            this,
            requestCode,
            permissions,
            grantResults
        )
    }

    private fun showContactUsFragment() {
        supportFragmentManager.beginTransaction().apply {
            replace(
                R.id.contact_us_container,
                LeaveMsgFragment.newInstance(),
                LeaveMsgFragment.TAG
            )
            // commit() only schedules the transaction, so the fragment is attached asynchronously
            // rather than at this line.
            commit()
        }
    }
}
