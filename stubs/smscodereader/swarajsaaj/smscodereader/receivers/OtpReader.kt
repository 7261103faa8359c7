// Stand-in for the SMS code reader (swarajsaaj.smscodereader.receivers.OtpReader, not served): a receiver of incoming
// SMS that hands the body of each message whose sender contains the bound sender name to the bound listener.
package swarajsaaj.smscodereader.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.provider.Telephony
import swarajsaaj.smscodereader.interfaces.OtpListener

class OtpReader : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val messages = Telephony.Sms.Intents.getMessagesFromIntent(intent) ?: return
        for (message in messages) {
            val from = message?.displayOriginatingAddress ?: continue
            if (sender.isEmpty() || from.contains(sender, ignoreCase = true)) {
                listener?.onOtpReceived(message.displayMessageBody)
            }
        }
    }

    companion object {
        private var listener: OtpListener? = null
        private var sender: String = ""
        private var registered = false

        /** Binds the listener and the sender to filter by; the first bind registers the receiver. */
        @JvmStatic
        fun bind(listener: OtpListener, sender: String) {
            this.listener = listener
            this.sender = sender
            val context = (listener as? Context)?.applicationContext ?: return
            if (!registered) {
                val filter = IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(OtpReader(), filter, Context.RECEIVER_EXPORTED)
                else context.registerReceiver(OtpReader(), filter)
                registered = true
            }
        }

        /** The same as [bind], under the short name that callers use. */
        @JvmStatic
        fun a(listener: OtpListener, sender: String) = bind(listener, sender)
    }
}
