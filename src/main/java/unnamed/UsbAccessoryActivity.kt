/*
 * Base activity for screens that stay open only while a USB accessory is attached. It finishes
 * itself when the system reports no accessory, both on create and on every resume, and also when a
 * detach broadcast names an accessory. The receiver for that broadcast lives from onCreate to
 * onDestroy. Message events send the user to the login screen, and errors and toasts go through
 * DialogUtils.
 */
package unnamed

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbAccessory
import android.hardware.usb.UsbManager
import android.os.Bundle
import id.co.sellara.mitsubishimotors.kenwood.activity.LoginActivity

abstract class UsbAccessoryActivity : BaseActivity() {

    var dialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        checkUsbAccessory()

        // Listen for USB detachment
        val filter = IntentFilter().apply {
            addAction(UsbManager.ACTION_USB_ACCESSORY_DETACHED)
        }
        // Registration still runs if checkUsbAccessory already called finish, because finish does
        // not end onCreate, and onDestroy unregisters unconditionally, which would throw for a
        // receiver that was never registered.
        registerReceiver(usbDetachReceiver, filter)
    }

    override fun onDestroy() {
        if (dialog != null) {
            dialog?.dismiss()
        }
        unregisterReceiver(usbDetachReceiver)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // The check runs again on each resume, since the accessory may be removed while the
        // activity is not in front.
        checkUsbAccessory()
    }

    override fun showMessage(eventValue: ResultEvent) {
        super.showMessage(eventValue)
        // Only a Message event also opens login, after the base handling, and other events get the
        // base handling alone.
        when (eventValue) {
            is ResultEvent.Message -> {
                navigateToLogin(eventValue.message)
            }

            else -> {}
        }
    }

    override fun showErrorDialog(msg: String?) {
        val title = getString(R.string.dialog_en_warning)
        val message = msg ?: ""
        val buttonText = getString(R.string.oke)
        DialogUtils.showAlert(this, title, message, buttonText)
    }

    override fun showToast(message: String?) {
        DialogUtils.showToast(this, message ?: "")
    }

    private val usbDetachReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (UsbManager.ACTION_USB_ACCESSORY_DETACHED == intent.action) {
                val accessory: UsbAccessory? =
                    intent.getParcelableExtra(UsbManager.EXTRA_ACCESSORY)
                // A detach broadcast without an accessory extra is ignored.
                if (accessory != null) finish()
            }
        }
    }

    private fun checkUsbAccessory() {
        val usbManager = getSystemService(Context.USB_SERVICE) as UsbManager
        val accessoryList = usbManager.accessoryList

        // If no USB accessory is connected, close the activity
        if (accessoryList == null) {
            finish()
        }

    }

    open fun navigateToLogin(message: String?) {
        val intent = Intent(this, LoginActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
        startActivity(intent)
    }

}
