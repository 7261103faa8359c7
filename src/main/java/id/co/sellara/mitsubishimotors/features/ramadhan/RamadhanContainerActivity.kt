/*
 * Hosts a screen whose content and permission handling come from RamadhanContainerUi, which is
 * bound to this activity once it is created.
 */
package id.co.sellara.mitsubishimotors.features.ramadhan

import android.os.Bundle
import unnamed.BaseActivity
import unnamed.RamadhanContainerUi
import unnamed.UiBinder
import unnamed.onRequestPermissionsResult

class RamadhanContainerActivity : BaseActivity() {

    val permissionHelper = RamadhanContainerUi()

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiBinder.bind(permissionHelper, this)
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // After the base handling, hands the result and this activity to the imported top-level
        // function, not this override, since it takes the activity first.
        onRequestPermissionsResult(this, requestCode, permissions, grantResults)
    }
}
